/*
 * Declares an empty marker interface with no members or behaviour.
 */
package com.baidu.android.speech.common;

public interface SpeechMarker {
}
