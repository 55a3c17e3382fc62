package com.baidu.music.start;

import android.content.Context;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.speech.RecognitionServer;

/**
 * The device that recognition runs on: a Wi-Fi network that names its type (Robolectric's default
 * network has no type name), and the voice at the microphone (Robolectric's AudioRecord shadow),
 * in real time: 1.5 s of silence (the program's first audio under Robolectric can take a second),
 * the words in the stand-in recognition server's tone code, then silence. Every recording hears
 * the words last said from the start.
 */
public final class SpeechMic {

    private static final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> VOICES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private SpeechMic() {
    }

    public static void say(final String words) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        final byte[] text = words.getBytes(StandardCharsets.UTF_8);
        // the shadow asks for the source on every read: one voice a recording, kept to its end
        ShadowAudioRecord.setSourceProvider(record -> VOICES.computeIfAbsent(record, r -> voice(r, text)));
    }

    private static ShadowAudioRecord.AudioRecordSource voice(final AudioRecord record, final byte[] text) {
        return new ShadowAudioRecord.AudioRecordSource() {
            final int rate = record.getSampleRate();
            long served;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // a read lasts as long as its audio, so a stalled reader hears the words later
                try {
                    Thread.sleep(size * 1000L / rate);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++, served++) {
                    long n = served - rate * 3 / 2;
                    int b = n < 0 ? -1 : (int) (n / RecognitionServer.BLOCK);
                    short level = (short) (b >= 0 && b < text.length ? 1000 + 16 * (text[b] & 0xff) : 0);
                    data[offset + i] = (short) (served % 2 == 0 ? level : -level);
                }
                return size;
            }
        };
    }
}
