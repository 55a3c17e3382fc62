package com.baidu.music.start;

import android.os.Bundle;
import android.view.View;

import com.baidu.android.speech.Location;
import com.baidu.android.speech.RecognitionListener;
import com.baidu.android.speech.SpeechConfig;
import com.baidu.android.speech.SpeechParameters;
import com.baidu.android.speech.SpeechRecognizer;
import com.baidu.android.speech.advertisement.AdvertisementController;
import com.baidu.android.speech.ui.BaiduSpeechDialog;
import com.baidu.android.speech.ui.DialogRecognitionListener;
import com.baidu.music.MainActivity;
import com.baidu.music.voice.IVoiceCommandListener;
import com.baidu.music.voice.IVoiceControllerStateListener;
import com.baidu.music.voice.VoiceController;
import com.baidu.music.voice.recongnize.SongRecognitionResult;
import com.baidu.music.voice.recongnize.VoiceRecongnizeManager;
import com.baidu.voicerecognition.android.token.TokenManager;
import com.baidu.voicerecognition.android.RecognitionConfig;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;

/**
 * Speech recognition jobs (001, 005) and the music part's voice jobs (004). The recognition jobs
 * listen to the microphone (under Robolectric the start's SpeechMic speaks the input text to it).
 */
public final class SpeechJobs {

    /** What stop listening and cancel listening act on: the listening job started last. */
    private static Runnable stop;
    private static Runnable cancel;

    private SpeechJobs() {
    }

    /** A listening job hands over how it stops (recognizing what was heard) and cancels. */
    static void listening(Runnable stopIt, Runnable cancelIt) {
        stop = stopIt;
        cancel = cancelIt;
    }

    private static void act(MainActivity a, Runnable action) {
        if (action == null) {
            a.show("not listening");
        } else {
            action.run();
        }
    }

    public static void add(MainActivity activity) {
        activity.addJob("speech config", (a, in) -> {
            // input: "appId appKey city"
            String[] words = (in + "  ").split(" ", 3);
            SpeechConfig.setup(a);
            SpeechConfig.setAppId(words[0]);
            SpeechConfig.setAppKey(words[1]);
            SpeechConfig.setBrowserUA("Mozilla/5.0 (Linux; Android)");
            Location location = new Location();
            location.setCity(words[2].trim());
            SpeechConfig.setLocation(location);
            SpeechParameters p = SpeechParameters.getInstance(a);
            a.show("app id " + p.getAppId() + ", key " + p.getAppKey() + ", product " + p.getProductId());
            a.show("search " + p.getVoiceSearchServerUrl() + ", input " + p.getInputServerUrl());
            a.show("ua " + p.getUserAgentString());
            a.show("cookie " + android.webkit.CookieManager.getInstance().getCookie("http://www.vendor.example"));
        });
        activity.addJob("recognize text", (a, in) ->
                listen(a, SpeechRecognizer.SpeechMode.VOICE_TO_TEXT, new Bundle()));
        activity.addJob("recognize command", (a, in) -> {
            // input: "text:" and a typed command, sent instead of speech
            Bundle options = new Bundle();
            if (in.startsWith("text:")) {
                options.putString(SpeechRecognizer.EXTRA_TEXT_COMMAND, in.substring(5));
            }
            listen(a, SpeechRecognizer.SpeechMode.VOICE_TO_COMMAND, options);
        });
        activity.addJob("recognition client", (a, in) -> {
            RecognitionConfig config = new RecognitionConfig(1024);
            config.setLanguage(SpeechParameters.getInstance(a).getVoiceSearchServerUrl());
            int code = VoiceRecognitionClient.getInstance(a).start(new VoiceRecognitionClient.RecognitionListener2() {
                public void onStatus(int status, Object obj) {
                    // 3 (volume) and 11 (audio) come many times a second
                    if (status != 3 && status != 11) a.show("status " + status + (obj == null ? "" : ": " + obj));
                }

                public void onProgress(int category, int code) {
                    a.show("error " + Integer.toHexString(code));
                }

                public void onEvent(int code, Object obj) {
                    a.show("event " + code);
                }
            }, config);
            a.show("start " + code);
            listening(() -> VoiceRecognitionClient.getInstance(a).stop(),
                    () -> VoiceRecognitionClient.getInstance(a).cancel());
        });
        ads(activity);
        voice(activity);
        activity.addJob("speech dialog", (a, in) -> {
            // input: the prompt above the mike, after "text:" for voice to text
            boolean text = in.startsWith("text:");
            BaiduSpeechDialog dialog = new BaiduSpeechDialog(a);
            Bundle params = new Bundle();
            params.putString(BaiduSpeechDialog.PORMPT_TEXT, text ? in.substring(5) : in);
            dialog.setParams(text ? BaiduSpeechDialog.SpeechMode.VOICE_TO_TEXT
                    : BaiduSpeechDialog.SpeechMode.VOICE_TO_COMMAND, params);
            dialog.setDialogRecognitionListener(new DialogRecognitionListener() {
                public void onResults(Bundle results) {
                    a.show("dialog results " + (results == null ? null
                            : results.getStringArrayList(BaiduSpeechDialog.RESULTS_RECOGNITION)));
                }

                public void onPartialResults(Bundle results) {
                    a.show("dialog partial " + results.getStringArrayList(BaiduSpeechDialog.RESULTS_RECOGNITION));
                }
            });
            dialog.show();
            // the dialog's own buttons: the mike stops (or cancels, or restarts), close cancels
            View panel = dialog.findViewById(android.R.id.content);
            listening(() -> panel.findViewWithTag("btn_mike_top").performClick(),
                    () -> panel.findViewWithTag("btn_cancel").performClick());
        });
        activity.addJob("stop listening", (a, in) -> act(a, stop));
        activity.addJob("cancel listening", (a, in) -> act(a, cancel));
    }

    private static void ads(MainActivity activity) {
        activity.addJob("speech ads", (a, in) -> {
            AdvertisementController ads = AdvertisementController.getInstance(a);
            ads.refreshAdvertisements();
            ads.requestAdvertisement(ad -> a.show("ad " + ad.getText() + " -> " + ad.getUrl()));
        });
        activity.addJob("speech token", (a, in) -> {
            // input: "apiKey secretKey"
            final String[] keys = (in + " ").split(" ", 2);
            new Thread(() -> a.show("token " + TokenManager.getInstance(a).fetchToken(keys[0], keys[1].trim()))).start();
        });
    }

    /** The music part's voice jobs (004): commands and song recognition, after the music OAuth token. */
    private static void voice(MainActivity activity) {
        activity.addJob("voice command", (a, in) -> MusicJobs.token(a, false, () -> {
            VoiceController voice = VoiceController.getInstance(a, 1024);
            if (voice == null) {
                a.show("voice command: no valid token");
                return;
            }
            voice.setVoiceCommandListener(new IVoiceCommandListener() {
                public void onPlay(String music) {
                    a.show("command play " + music);
                }

                public void onPause() {
                    a.show("command pause");
                }

                public void onStop() {
                    a.show("command stop");
                }

                public void onPrev() {
                    a.show("command previous");
                }

                public void onNext() {
                    a.show("command next");
                }

                public void onLock() {
                    a.show("command lock");
                }

                public void onUnlock() {
                    a.show("command unlock");
                }

                public void onExtend(String command) {
                    a.show("command " + command);
                }
            });
            voice.setVoiceControllerStateListener(new IVoiceControllerStateListener() {
                public void onStart() {
                    a.show("voice start");
                }

                public void onRecognizeStarted() {
                    a.show("voice recognizing");
                }

                public void onFinish() {
                    a.show("voice finish");
                }

                public void onCancel() {
                    a.show("voice cancel");
                }

                public void onError(int type, int code) {
                    a.show("voice error " + Integer.toHexString(code));
                }

                public void onUpdateVolume(long volume) {
                }
            });
            voice.start();
            // the controller cancels only; stopping the client it runs on recognizes what was heard
            listening(() -> VoiceRecognitionClient.getInstance(a).stop(), voice::cancel);
        }));
        activity.addJob("song recognition", (a, in) -> {
            VoiceRecongnizeManager songs = VoiceRecongnizeManager.getInstance(a, 1024);
            songs.setVoiceClientStatusChangeListener(new VoiceRecongnizeManager.VoiceRecongnizeListener() {
                public void onRecongnizing() {
                    a.show("song listening");
                }

                public void onFinished(SongRecognitionResult result) {
                    a.show("song " + (result == null ? null : result.songId));
                }

                public void onError(int errorCode) {
                    a.show("song error " + errorCode);
                }
            });
            songs.start();
            // the manager's stop cancels, as its cancel does; its client's stop recognizes what was heard
            listening(() -> VoiceRecognitionClient.getInstance(a).stop(), songs::cancel);
        });
    }

    private static void listen(final MainActivity a, int mode, Bundle options) {
        SpeechRecognizer recognizer = SpeechRecognizer.getInstance(a);
        recognizer.setRecognitionListener(new RecognitionListener() {
            public void onReadyForSpeech(Bundle params) {
                a.show("ready");
            }

            public void onBeginningOfSpeech() {
                a.show("speech begins");
            }

            public void onRmsChanged(float rmsdB) {
            }

            public void onBufferReceived(byte[] buffer) {
            }

            public void onEndOfSpeech() {
                a.show("speech ends");
            }

            public void onError(int error) {
                a.show("error " + error);
            }

            public void onEvent(int eventType, Bundle params) {
            }

            public void onPartialResults(Bundle results) {
                a.show("partial " + results.getStringArrayList(SpeechRecognizer.EXTRA_RESULTS_RECOGNITION));
            }

            public void onResults(Bundle results) {
                a.show("results " + (results == null ? null : results.getStringArrayList(SpeechRecognizer.EXTRA_RESULTS_RECOGNITION)));
            }
        });
        recognizer.startListening(mode, options);
        listening(recognizer::stopListening, recognizer::cancel);
    }
}
