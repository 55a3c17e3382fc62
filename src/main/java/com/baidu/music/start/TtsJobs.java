package com.baidu.music.start;

import android.content.Context;

import com.baidu.android.speech.tts.SynthesisProgressListener;
import com.baidu.android.speech.tts.TextSynthesizer;
import com.baidu.android.speech.tts.TextToSpeech;
import com.baidu.android.speech.tts.UtteranceProgressListener;
import com.baidu.music.MainActivity;
import com.velvalia.ejttsplayer.TTSPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Text to speech jobs (001_com, 005_baidu): speak texts, synthesize a text to PCM, and the player
 * itself. The language models are placeholder files put where an install puts them.
 */
public final class TtsJobs {

    static final String[] MODELS = {"libXiaoKun_Model_0507_16K_24_3500_standard_CNPackage.so",
            "libCameal_16K_24_standard_ENPackage.so"};

    private TextToSpeech tts;
    private TextSynthesizer synthesizer;
    private TTSPlayer player;

    private TtsJobs() {
    }

    public static void add(MainActivity activity) {
        final TtsJobs jobs = new TtsJobs();
        // "speak": the texts split at '|' are queued in turn, with ids 1, 2, ...
        activity.addJob("speak", (a, in) -> {
            String[] texts = in.split("\\|");
            for (int i = 0; i < texts.length; i++) {
                jobs.speak(a, texts[i], TextToSpeech.QUEUE_ADD, String.valueOf(i + 1));
            }
        });
        // "speak now": drops the queue and speaks the text at once, with id "now"
        activity.addJob("speak now", (a, in) -> jobs.speak(a, in, TextToSpeech.QUEUE_FLUSH, "now"));
        activity.addJob("stop speaking", (a, in) -> {
            jobs.tts(a).stop();
            a.show("stopped");
        });
        // "speech settings": "rate pitch", 1 the normal value; both are read before either is set
        activity.addJob("speech settings", (a, in) -> {
            String[] v = in.trim().split("\\s+");
            float rate = Float.parseFloat(v[0]), pitch = Float.parseFloat(v[1]);
            TextToSpeech tts = jobs.tts(a);
            a.show("speech rate " + tts.setSpeechRate(rate) + ", pitch " + tts.setPitch(pitch));
        });
        // "speech language": a language ("zh", "en"; others go on to the SDK, which refuses them),
        // then a model file (none: the installed one)
        activity.addJob("speech language", (a, in) -> {
            String[] v = in.trim().split("\\s+", 2);
            Locale locale = new Locale(v[0]);
            String file = v.length > 1 ? v[1] : null;
            a.show("speech language " + jobs.tts(a).setLanguagePackage(locale, file)
                    + ", synthesis language " + jobs.synthesizer(a).setLanguagePackage(locale, file));
        });
        // "speech shutdown": ends the speaker and the synthesizer; the next job makes new ones
        activity.addJob("speech shutdown", (a, in) -> jobs.shutdown(a));
        // "synthesize": blocks until done, so it runs on a thread of its own
        activity.addJob("synthesize", (a, in) -> {
            TextSynthesizer synthesizer = jobs.synthesizer(a);
            new Thread(() -> synthesizer.synthesizeText(in), "synthesize").start();
        });
        activity.addJob("stop synthesis", (a, in) -> jobs.synthesizer(a).stopSynth());
        // "synthesis settings": "volume rate pitch", volume 0 to 1, rate and pitch 100 the normal;
        // all three are read before any is set
        activity.addJob("synthesis settings", (a, in) -> {
            String[] v = in.trim().split("\\s+");
            float volume = Float.parseFloat(v[0]), rate = Float.parseFloat(v[1]), pitch = Float.parseFloat(v[2]);
            TextSynthesizer synthesizer = jobs.synthesizer(a);
            synthesizer.setVolume(volume);
            synthesizer.setSpeechRate(rate);
            synthesizer.setPitch(pitch);
            a.show("synthesis set");
        });
        // the player: each call shows its result code and the player's status after it
        activity.addJob("player play", (a, in) -> jobs.showPlayer(a, "play", jobs.player(a).play(in)));
        activity.addJob("player pause", (a, in) -> jobs.showPlayer(a, "pause", jobs.player(a).pause()));
        activity.addJob("player resume", (a, in) -> jobs.showPlayer(a, "resume", jobs.player(a).resume()));
        activity.addJob("player stop", (a, in) -> jobs.showPlayer(a, "stop", jobs.player(a).stop()));
    }

    private void speak(MainActivity a, String text, int queueMode, String id) throws IOException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.KEY_PARAM_UTTERANCE_ID, id);
        a.show("speak " + id + " " + tts(a).speak(text, queueMode, params));
    }

    private synchronized void shutdown(MainActivity a) {
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        if (synthesizer != null) {
            synthesizer.shutdown();
            synthesizer = null;
        }
        a.show("speech shut down");
    }

    private void showPlayer(MainActivity a, String call, int result) {
        a.show("player " + call + " " + result + ", status " + player.getStatus());
    }

    /** Puts placeholder model files into the app's lib directory, next to app_tts. */
    static void installModels(Context context) throws IOException {
        File lib = new File(context.getDir("tts", 0).toString().replace("app_tts", "lib"));
        lib.mkdirs();
        for (String model : MODELS) {
            File file = new File(lib, model);
            if (!file.exists()) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(("placeholder " + model + "\n").getBytes("UTF-8"));
                }
            }
        }
    }

    private synchronized TextToSpeech tts(final MainActivity a) throws IOException {
        if (tts == null) {
            installModels(a);
            tts = new TextToSpeech(a);
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                public void onStart(String id) {
                    a.show("start " + id);
                }

                public void onDone(String id) {
                    a.show("done " + id);
                }

                public void onError(String id) {
                    a.show("error " + id);
                }
            });
        }
        return tts;
    }

    private synchronized TextSynthesizer synthesizer(final MainActivity a) throws IOException {
        if (synthesizer == null) {
            installModels(a);
            synthesizer = new TextSynthesizer(a);
            synthesizer.setSynthesisProgressListener(new SynthesisProgressListener() {
                private int bytes;
                private int chunks;

                public void start(int rate, int bytesPerSample, int channels) {
                    bytes = 0;
                    chunks = 0;
                    a.show("synthesis start " + rate + " Hz, " + bytesPerSample + " bytes, "
                            + channels + " channel");
                }

                public void audioAvailable(byte[] data, int size) {
                    bytes += size;
                    chunks++;
                }

                public void done() {
                    a.show("synthesis done " + bytes + " bytes in " + chunks + " chunks");
                }

                public void error() {
                    a.show("synthesis error after " + bytes + " bytes");
                }
            });
        }
        return synthesizer;
    }

    private synchronized TTSPlayer player(final MainActivity a) throws IOException {
        if (player == null) {
            installModels(a);
            String lib = a.getDir("tts", 0).toString().replace("app_tts", "lib/");
            player = new TTSPlayer(a);
            player.setCompleteListener(() -> a.show("player complete"));
            player.setErrorListener(error -> a.show("player error " + error));
            player.setProgressListener((start, length) -> a.show("player at " + start + "+" + length));
            a.show("player init " + player.init(lib + MODELS[0], lib + MODELS[1], null));
        }
        return player;
    }
}
