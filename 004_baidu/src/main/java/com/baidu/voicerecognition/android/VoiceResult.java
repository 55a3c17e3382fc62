/*
 * Public fields holding a list of candidate strings and an ID string.
 */
package com.baidu.voicerecognition.android;

import java.util.ArrayList;

class VoiceResult {
    public ArrayList<String> candidateWordsList;
    public String uniqueServerID;
}
