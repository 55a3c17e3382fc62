package com.baidu.android.speech.asr;

/**
 * Marks the public classes of the SDK that keep their names.
 */
public interface NoProGuard {
}
