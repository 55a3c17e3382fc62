package com.baidu.music.start;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.android.speech.asr.IRecognitionListener;
import com.baidu.android.speech.asr.IWakeUpListener;
import com.baidu.android.speech.asr.RecognitionResult;
import com.baidu.android.speech.asr.RecognizerImpl;
import com.baidu.android.speech.asr.WakeUpHelperImpl;
import com.baidu.android.speech.asr.audiosource.MicrophoneAudioSource;
import com.baidu.android.speech.asr.core.LocalSpeechRecognitionCore;
import com.baidu.android.speech.asr.languagepack.LanguagePackManager;
import com.baidu.android.speech.asr.slotdata.ISlotDataSource;
import com.baidu.android.speech.asr.slotdata.SlotSourceFactory;
import com.baidu.android.speech.asr.stat.RecognitionResultDb;
import com.baidu.android.utils.stat.AsrUtils;
import com.baidu.music.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Offline recognition jobs (006_android, 016_asr). The SDK reads the device id (CUID) before its
 * licence check, so recognition, wake-up and the licence check need the CUID's permissions.
 */
public final class OfflineJobs {

    private static final String[] CUID_PERMISSIONS = {"android.permission.WRITE_SETTINGS",
            "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private OfflineJobs() {
    }

    public static void add(MainActivity activity) {
        activity.addJob("offline cuid", (a, in) -> a.show("cuid " + AsrUtils.getCuid(a)));
        activity.addJob("offline licence", (a, in) -> {
            if (granted(a, CUID_PERMISSIONS)) {
                a.show("licence check " + LocalSpeechRecognitionCore.checkAuth(a));
            }
        });
        activity.addJob("offline recognition", OfflineJobs::recognize);
        activity.addJob("offline wake-up", OfflineJobs::wakeUp);
        activity.addJob("offline language packs", OfflineJobs::languagePacks);
        activity.addJob("offline slots", OfflineJobs::slots);
        activity.addJob("offline records", OfflineJobs::records);
    }

    private static boolean granted(MainActivity a, String... permissions) {
        for (String permission : permissions) {
            if (a.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                a.show("needs " + permission);
                return false;
            }
        }
        return true;
    }

    /**
     * Input: the language (default cmn-Hans-CN) or the path of the recognition resources; recognizes
     * one command from the microphone.
     */
    private static void recognize(MainActivity a, String in) {
        if (!granted(a, CUID_PERMISSIONS) || !granted(a, "android.permission.RECORD_AUDIO")) {
            return;
        }
        final RecognizerImpl recognizer = new RecognizerImpl(a,
                Collections.singletonList(SlotSourceFactory.createIndexSlot()));
        Bundle params = new Bundle();
        params.putIntArray("scenario", new int[] {1});
        if (in.startsWith("/")) {
            params.putString("com.baidu.easr.RECOG_RES_PATH", in);
        } else if (!in.isEmpty()) {
            params.putString("android.speech.extra.LANGUAGE", in);
        }
        recognizer.startListening(new MicrophoneAudioSource(), new IRecognitionListener() {
            public void onReadyForSpeech(Bundle params) {
                a.show("recognition ready");
            }

            public void onBeginningOfSpeech() {
                a.show("recognition speech begins");
            }

            public void onVoiceLevelChanged(int level) {
            }

            public void onEndOfSpeech() {
                a.show("recognition speech ends");
            }

            public void onPartialResults(List results) {
                a.show("recognition partial " + describe(results));
            }

            public void onResults(List results) {
                a.show("recognition results " + describe(results));
                recognizer.destroy();
            }

            public void onError(int error) {
                a.show("recognition error " + error);
                recognizer.destroy();
            }
        }, params);
        SpeechJobs.listening(recognizer::stopListening, () -> {
            recognizer.cancel();
            recognizer.destroy();
        });
    }

    private static String describe(List<?> results) {
        List<String> lines = new ArrayList<String>();
        for (Object o : results) {
            RecognitionResult r = (RecognitionResult) o;
            lines.add(r.cmdId + " " + r.slotDatas + " " + r.originalResult + " " + r.confidenceScore);
        }
        return lines.toString();
    }

    /** Listens from the microphone for the wake-up words of assets/wakeup.cfg. */
    private static void wakeUp(MainActivity a, String in) {
        if (!granted(a, CUID_PERMISSIONS) || !granted(a, "android.permission.RECORD_AUDIO")) {
            return;
        }
        final WakeUpHelperImpl helper = new WakeUpHelperImpl(a);
        helper.startListening(new MicrophoneAudioSource(), new IWakeUpListener() {
            public void onWakeUp(String word) {
                a.show("woken up by " + word);
            }

            public void onError(int error) {
                a.show("wake-up error " + error);
                helper.destroy();
            }
        }, null);
        // wake-up has no stop of its own: both cancel
        Runnable cancel = () -> {
            helper.cancel();
            helper.destroy();
        };
        SpeechJobs.listening(cancel, cancel);
    }

    /**
     * Input: "install LANGUAGE VERSION FILE", "uninstall LANGUAGE VERSION", "check LANGUAGE" or
     * nothing (lists the installed packs).
     */
    private static void languagePacks(MainActivity a, String in) {
        LanguagePackManager packs = LanguagePackManager.getInstance(a);
        String[] args = in.trim().split("\\s+");
        if (args[0].equals("install") && args.length == 4) {
            packs.installPack(args[1], Integer.parseInt(args[2]), Uri.fromFile(new File(args[3])));
        } else if (args[0].equals("uninstall") && args.length == 3) {
            a.show("uninstalled " + packs.uninstallPack(args[1], Integer.parseInt(args[2])));
        } else if (args[0].equals("check") && args.length == 2) {
            a.show(args[1] + (packs.isInstalled(args[1]) ? " installed: " + packs.getPack(args[1])
                    : " not installed"));
        }
        a.show("installed " + packs.getInstalled());
    }

    /**
     * Input: contacts, songs, artists, albums, apps or index; shows the slot's values, and again
     * whenever they change.
     */
    private static void slots(MainActivity a, String in) {
        ISlotDataSource slot;
        switch (in.trim()) {
            case "contacts": slot = SlotSourceFactory.createContactSlot(a, true); break;
            case "songs": slot = SlotSourceFactory.createSongSlot(a, true); break;
            case "artists": slot = SlotSourceFactory.createArtistSlot(a, true); break;
            case "albums": slot = SlotSourceFactory.createAlbumSlot(a, true); break;
            case "apps": slot = SlotSourceFactory.createAppNameSlot(a, true); break;
            default: slot = SlotSourceFactory.createIndexSlot(); break;
        }
        a.show(slot.getDataType() + " " + slot.getData());
        if (slot.getObserverManager() != null) {
            slot.getObserverManager().addObserver((o, changed) -> a.show(
                    "changed " + slot.getDataType() + " " + ((ISlotDataSource) changed).getData()));
        }
    }

    /** Input: the app id; uploads the stored recognition records when due. */
    private static void records(MainActivity a, String in) {
        a.show("records " + countRecords(a));
        new Thread(() -> {
            AsrUtils.uploadStatsIfDue(a, in.trim());
            a.show("records after upload " + countRecords(a) + ", upload period "
                    + AsrUtils.getSavedUploadPeriod(a) + " ms");
        }).start();
    }

    private static int countRecords(MainActivity a) {
        RecognitionResultDb db = new RecognitionResultDb(a);
        db.open();
        android.database.Cursor cursor = db.queryRecogResult();
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }
}
