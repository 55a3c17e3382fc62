/*
 * Keeps the text as default-charset bytes and the last reported progress span.
 */
package com.velvalia.ejttsplayer;

class SynthText {
    private long lastStart;
    private long lastLength;
    private byte[] text;

    SynthText() {
    }

    public SynthText(String text) {
        this.text = text.getBytes();
    }

    /**
     * True only if the new span ends past the stored one, which is replaced either way: after 0+4,
     * span 2+2 gives false, 4+3 true.
     */
    public boolean updateProgress(long startOffset, long length) {
        // calculate the current progress
        boolean result;
        if (startOffset + length <= this.lastStart + this.lastLength) {
            result = false;
        } else {
            result = true;
        }
        this.lastStart = startOffset;
        this.lastLength = length;
        return result;
    }

    public byte[] getText() {
        return this.text;
    }
}
