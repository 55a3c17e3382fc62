package com.baidu.android.speech.asr;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.baidu.android.speech.asr.audiosource.MicrophoneAudioSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecognizerImplTest {

    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    private final IRecognitionListener listener = new IRecognitionListener() {
        public void onReadyForSpeech(Bundle params) {
        }

        public void onBeginningOfSpeech() {
        }

        public void onVoiceLevelChanged(int level) {
        }

        public void onEndOfSpeech() {
        }

        public void onPartialResults(List results) {
            events.add("partial " + describe(results));
        }

        public void onResults(List results) {
            events.add("results " + describe(results));
        }

        public void onError(int error) {
            events.add("error " + error);
        }
    };

    private static String describe(List<?> results) {
        List<String> out = new ArrayList<String>();
        for (Object o : results) {
            RecognitionResult r = (RecognitionResult) o;
            out.add(r.cmdId + " " + r.slotDatas + " " + r.originalResult + " " + r.confidenceScore);
        }
        return out.toString();
    }

    /** The engine's results reach onResults and its errors onError: one event id each. */
    @Test
    public void resultsAndErrorsReachTheirCallbacks() throws Exception {
        com.baidu.music.Stubs.start(); // the device on Wi-Fi
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_SETTINGS", "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        RecognizerImpl recognizer = new RecognizerImpl(RuntimeEnvironment.getApplication(),
                Collections.<com.baidu.android.speech.asr.slotdata.ISlotDataSource>emptyList());
        Bundle params = new Bundle();
        params.putString("com.baidu.easr.RECOG_RES_PATH", "/no/pack");
        params.putIntArray("scenario", new int[] {1});
        recognizer.startListening(new MicrophoneAudioSource(), listener, params);
        assertEquals("error 7", events.poll(10, TimeUnit.SECONDS));

        Bundle engine = new Bundle();
        engine.putStringArrayList("results_recognition",
                new ArrayList<String>(Arrays.asList("1203 a,,b sil 打开 sil 音乐", "nothing")));
        engine.putFloatArray("confidence_scores", new float[] {0.5f, 0.1f});
        RecognizerImpl.ResultsHandler handler = recognizer.new ResultsHandler(listener);
        handler.onPartialResults(engine);
        handler.onResults(engine);
        assertEquals("partial [1203 [a, b] 打开音乐 0.5]", events.poll(5, TimeUnit.SECONDS));
        assertEquals("results [1203 [a, b] 打开音乐 0.5]", events.poll(5, TimeUnit.SECONDS));
        // a negative first score means no command
        engine.putFloatArray("confidence_scores", new float[] {-1f, 0.1f});
        handler.onResults(engine);
        assertEquals("error 6", events.poll(5, TimeUnit.SECONDS));
        recognizer.destroy();
    }
}
