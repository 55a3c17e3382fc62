package com.velvalia.ejttsplayer;

import com.velvalia.ejtts.ByteBuffer;
import com.velvalia.ejtts.ITTSInputTextProc;
import com.velvalia.ejtts.ITTSOutputVoiceProc;
import com.velvalia.ejtts.ITTSProgressProc;
import com.velvalia.ejtts.LongInt;
import com.velvalia.ejtts.TTSEngine;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

final class TtsSession {
    private static final String tag = TtsSession.class.getSimpleName();

    public static final int getOkCode() {
        return 0;
    }

    public static final int getSuccessCode() {
        return 0;
    }

    /**
     * Callback method of put data to TTS engine
     */
    static final class TextInputCallback implements ITTSInputTextProc {
        private SynthText tts;
        private int position;

        public TextInputCallback(SynthText tts) {
            this.tts = tts;
            this.position = 0;
        }

        /**
         * On entry piSize is the buffer capacity; on return it is the number of bytes supplied, 0
         * when the text is used up. Example: 10 bytes, capacity 4 -> 4, 4, 2, 0.
         */
        @Override
        public final int callBackProc(ByteBuffer bufAddr, LongInt piSize) {
            // negative buffer size, nothing to supply
            if (piSize.nValue < 0) {
                return 0;
            }
            byte[] byteTTS = tts.getText();
            int length = byteTTS.length;
            int position = this.position;

            int bufferSize = (int) piSize.nValue;
            // piSize.nValue holds the number of supplied bytes on return
            int remaining = length - position;
            if (remaining <= 0) {
                piSize.nValue = 0;
            } else {
                if (remaining > bufferSize) {
                    // more data than fit in the buffer,
                    // view it as fill the entire buffer
                    piSize.nValue = bufferSize;
                    System.arraycopy(byteTTS, this.position, bufAddr.arrBytes, 0, bufferSize);
                    this.position += bufferSize;
                } else {
                    // an amount equal to or smaller than the buffer data
                    piSize.nValue = remaining;
                    System.arraycopy(byteTTS, this.position, bufAddr.arrBytes, 0, remaining);
                    this.position += remaining;
                }
            }
            return 0;
        }
    }

    /**
     * the callback fuction when Phrase sythesized
     */
    static final class VoiceOutputCallback implements ITTSOutputVoiceProc {
        private LongInt session;
        private SynthCallback voiceSink;

        public VoiceOutputCallback(SynthCallback voiceSink, LongInt session) {
            this.voiceSink = voiceSink;
            this.session = session;
        }

        /**
         * the synthesis engine's callback function
         */
        @Override
        public final int callBackProc(long pointer, ByteBuffer bufAddr, long iVoiceSize) {
            // Returning false from onSynthFinish stops this session's synthesis. A chunk with
            // audio is marked finished; an empty callback sends null data marked unfinished.
            if (iVoiceSize > 0) {
                // read data from data buffer
                SynthResult voiceChunk = new SynthResult();
                // The chunk takes the whole arrBytes array. iVoiceSize only selects the branch.
                voiceChunk.setAudioData(bufAddr.arrBytes);
                voiceChunk.setFinished(true);
                voiceChunk.setText((String) null);
                // transport data to up layer
                if (!voiceSink.onSynthFinish(0, voiceChunk)) {
                    TTSEngine.jtTTSSynthStop(session.nValue);
                }
            } else {
                // no voice data, pass an empty chunk
                SynthResult voiceChunk = new SynthResult();
                voiceChunk.setAudioData((byte[]) null);
                voiceChunk.setFinished(false);
                voiceChunk.setText((String) null);
                // transport data to up layer
                if (!voiceSink.onSynthFinish(0, voiceChunk)) {
                    TTSEngine.jtTTSSynthStop(session.nValue);
                }
            }
            return 0;
        }
    }

    static final class ProgressCallback implements ITTSProgressProc {
        private SynthCallback voiceSink;
        private LongInt session;
        private SynthText text;

        public ProgressCallback(SynthText text, SynthCallback voiceSink, LongInt session) {
            this.voiceSink = voiceSink;
            this.session = session;
            this.text = text;
        }

        /**
         * progress callback, always returns 0
         *
         * @param iProcBegin begins of text process progress
         * @param iProcLen   iProcLen
         */
        @Override
        public final int callBackProc(long iProcBegin, long iProcLen) {
            // calculate the current progress
            if (text.updateProgress(iProcBegin, iProcLen)) {
                // read data in text buffer
                byte[] byteTTS = text.getText();
                SynthResult voiceChunk = new SynthResult();
                voiceChunk.setAudioData((byte[]) null);
                voiceChunk.setFinished(true);

                // Engine offsets count bytes. Decoding the prefix turns them into a char offset,
                // e.g. two 3-byte characters -> byte 6 -> offset 2. With begin at or past the end,
                // no offset is set.
                if (iProcBegin < byteTTS.length) {
                    String text = new String(byteTTS, 0, (int) iProcBegin);
                    int beginText = text.length();
                    voiceChunk.setTextOffset(beginText);
                }

                // Text is attached only when the whole span lies inside the byte array.
                if (iProcBegin + iProcLen <= byteTTS.length) {
                    // get playing text
                    byte[] ttsByte = new byte[(int) iProcLen];
                    System.arraycopy(byteTTS, (int) iProcBegin, ttsByte, 0, (int) iProcLen);
                    String ttsText = new String(ttsByte);
                    voiceChunk.setText(ttsText);
                    voiceChunk.toString();
                }
                // transport data to up layer
                if (!voiceSink.onSynthFinish(0, voiceChunk)) {
                    TTSEngine.jtTTSSynthStop(session.nValue);
                }
            }
            return 0;
        }
    }

    /**
     * TTS session start
     *
     * @param logPath     synth config text
     * @param outSession  receives the session handle
     * @param params      the engine parameters to set
     * @param synthConfig the engine library paths
     * @param backAudio   background audio path
     * @return success will be 0, 1 if the Chinese lib is missing, 2 if engine init fails
     */
    public static final int startSession(String logPath, TtsHandle outSession, HashMap params,
                                         LibNames synthConfig, String backAudio) {
        // A null or missing Chinese library returns 1 before the engine starts. English and digit
        // libraries are optional and passed as null when absent.
        if (synthConfig.getCnLibName() == null) {
            return 1;
        }

        File file = new File(synthConfig.getCnLibName());
        if (!file.exists()) {
            return 1;
        }

        String cnLibName = synthConfig.getCnLibName();
        String enLibName = null;

        if (synthConfig.getEnLibName() != null) {
            file = new File(synthConfig.getEnLibName());
            if (file.exists()) {
                enLibName = synthConfig.getEnLibName();
            }
        }

        String dmLibName = null;

        if (synthConfig.getDmLibName() != null) {
            file = new File(synthConfig.getDmLibName());
            if (file.exists()) {
                dmLibName = synthConfig.getDmLibName();
            }
        }

        // initialise TTS
        LongInt nHandle = new LongInt();
        // A failed init returns 2, and no handle is written to outSession.
        int ret = TTSEngine.jtTTSInit(cnLibName, enLibName, dmLibName, nHandle);
        if (ret != 0) {
            return 2;
        }
        // set param
        Set<Integer> keys = params.keySet();
        int key = 0;
        Iterator iter = keys.iterator();

        // This loop runs once; the body always returns.
        while (true) {
            while (iter.hasNext()) {
                key = ((Integer) iter.next()).intValue();
                // Keys must be Integer and values Long, otherwise the casts throw. Null values are
                // skipped. setParam results are not checked.
                Long value = (Long) params.get(key);
                if (value != null) {
                    ret = TTSEngine.jtTTSSetParam(nHandle.nValue, key, value.longValue());
                }
            }

            // set to utf-8
            ret = TTSEngine.jtTTSSetParam(nHandle.nValue, TTSEngine.jtTTS_PARAM_CODEPAGE, TTSEngine.jtTTS_CODEPAGE_UTF8);
            ret = TTSEngine.jtTTSSetParam(nHandle.nValue, TTSEngine.jtTTS_PARAM_INPUTTXT_MODE, TTSEngine.jtTTS_INPUT_TEXT_CALLBACK);

            if (backAudio != null) {
                ret = TTSEngine.jtTTSSetBackAudio(nHandle.nValue, backAudio);
            }

            // return handle
            outSession.setHandle(nHandle.nValue);
            return 0;
        }
    }

    /**
     * synthesizing the text by session handle
     *
     * @param session  session handle to use
     * @param text     the text to speech
     * @param param    the speech parameter
     * @param callback the voice callback
     * @return always 0
     */
    public static final int synthesize(TtsHandle session, String text, String param, SynthCallback callback) {
        // The handle is wrapped in a LongInt that the callbacks keep, so they can stop this
        // session.
        LongInt nHandle = new LongInt();
        nHandle.nValue = session.getHandle();
        SynthText tts = new SynthText(text);
        // set Output Callback
        VoiceOutputCallback outputCallback = new VoiceOutputCallback(callback, nHandle);
        int ret = TTSEngine.jtTTSSetOutputVoiceCB(nHandle.nValue, outputCallback);
        // set input Callback
        TextInputCallback inputCallback = new TextInputCallback(tts);
        ret = TTSEngine.jtTTSSetInputTextCB(nHandle.nValue, inputCallback);
        // set show progress callback
        ProgressCallback progressCallback = new ProgressCallback(tts, callback, nHandle);

        ret = TTSEngine.jtTTSSetProgessCB(nHandle.nValue, progressCallback);
        // begin synthesis
        ret = TTSEngine.jtTTSSynthesize(nHandle.nValue);
        return 0;
    }

    /**
     * session cancel
     *
     * @param session session to use
     * @return always 0
     */
    public static final int stopSession(TtsHandle session) {
        LongInt nHandle = new LongInt();
        nHandle.nValue = session.getHandle();
        // Synthesis is stopped before the handle is ended.
        TTSEngine.jtTTSSynthStop(nHandle.nValue);
        TTSEngine.jtTTSEnd(nHandle.nValue);
        return 0;
    }
}
