package com.baidu.music.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.music.MainActivity;
import com.baidu.music.R;
import com.baidu.music.Stubs;
import com.baidu.android.common.util.DeviceHelper;
import com.baidu.android.speech.LocationCookieManager;
import com.baidu.android.speech.SpeechParameters;
import com.baidu.android.speech.SpeechRecognizer;
import com.baidu.android.speech.advertisement.AdvertisementController;
import com.baidu.android.speech.ui.MikeButton;
import com.baidu.music.voice.VoiceController;
import com.baidu.music.voice.recongnize.VoiceRecongnizeManager;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.client.AudioFocusManager;
import com.baidu.voicerecognition.android.client.ClientInfo;
import com.baidu.voicerecognition.android.token.TokenManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The speech recognition jobs from the launcher's buttons, with words spoken to the microphone. */
@RunWith(RobolectricTestRunner.class)
public class SpeechJobsTest {

    /** Each test starts as a new process does: without the SDKs' singletons of the tests before. */
    @Before
    public void newProcess() {
        VoiceRecognitionClient.release();
        for (Class<?> c : new Class<?>[] {SpeechRecognizer.class, SpeechParameters.class, LocationCookieManager.class,
                DeviceHelper.class, ClientInfo.class, AudioFocusManager.class, VoiceController.class,
                VoiceRecongnizeManager.class, AdvertisementController.class, TokenManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

    private static MainActivity main;

    /** Says the words, presses the job's button and waits (10 s at most) for the line it must show. */
    static String run(String job, String words, String input, String expected) throws Exception {
        Stubs.start();
        SpeechMic.say(words);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        main = a;
        ((TextView) a.findViewById(R.id.launcher_input)).setText(input);
        click(a, job);
        return await(a, expected);
    }

    static void click(MainActivity a, String job) {
        LinearLayout jobs = (LinearLayout) a.findViewById(R.id.launcher_jobs);
        for (int i = 0; i < jobs.getChildCount(); i++) {
            if (job.equals(((Button) jobs.getChildAt(i)).getText().toString())) {
                jobs.getChildAt(i).performClick();
            }
        }
    }

    static String await(MainActivity a, String expected) throws Exception {
        TextView output = (TextView) a.findViewById(R.id.launcher_output);
        long end = System.currentTimeMillis() + 10000;
        while (!output.getText().toString().contains(expected) && System.currentTimeMillis() < end) {
            // bounded: the dialog re-posts its mike placement until the mike is laid out
            for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Thread.sleep(50);
        }
        String shown = output.getText().toString();
        assertTrue(shown, shown.contains(expected));
        return shown;
    }

    @Test
    public void configSetsTheIdsTheUserAgentAndTheLocationCookie() throws Exception {
        String shown = run("speech config", "", "app1 key1 北京", "cookie ");
        assertTrue(shown, shown.contains("app id app1, key key1, product 1028\n"));
        assertTrue(shown, shown.contains("ua Mozilla/5.0 (Linux; Android) examplevoice/"));
        assertTrue(shown, shown.contains("cookie H_LOC_APP=") && shown.contains("%22city%22%3A%22%E5%8C%97%E4%BA%AC%22"));
    }

    @Test
    public void commandModeGivesTheServersCommandWithMusicSearchesRewritten() throws Exception {
        String shown = run("recognize command", "播放稻香", "", "results [");
        assertTrue(shown, shown.contains("ready\nspeech begins\n"));
        assertTrue(shown, shown.contains("\"item\":[\"播放稻香\"]"));
        assertTrue(shown, shown.contains("{\"commandtype\":\"music\",\"commandcontent\":{\"type\":1,\"queryname\":\"稻香\"}}"));
    }

    @Test
    public void textModeGivesTheWordsAsPartialResults() throws Exception {
        String shown = run("recognize text", "下一首", "", "results null");
        assertTrue(shown, shown.contains("speech ends\npartial [下一首]\n"));
    }

    @Test
    public void stopListeningRecognizesWhatWasHeardSoFar() throws Exception {
        String words = "one two three four five six seven";
        run("recognize text", words, "", "speech begins");
        Thread.sleep(1000);
        click(main, "stop listening");
        String heard = await(main, "results null").replaceFirst("(?s).*partial \\[(.*)\\]\nresults null\n", "$1");
        assertTrue(heard, !heard.isEmpty() && words.startsWith(heard) && heard.length() < words.length());
    }

    @Test
    public void cancelListeningEndsWithoutAResult() throws Exception {
        run("voice command", "暂停一下", "", "voice start");
        click(main, "cancel listening");
        String shown = await(main, "voice finish");
        assertTrue(shown, shown.endsWith("voice start\nvoice cancel\nvoice finish\n"));
    }

    @Test
    public void typedCommandIsSentInsteadOfSpeech() throws Exception {
        String shown = run("recognize command", "", "text:播放稻香", "results ");
        assertTrue(shown, shown.endsWith("results [{\"item\":[\"播放稻香\"],\"command_str\":{\"commandlist\":"
                + "[{\"commandtype\":\"music\",\"commandcontent\":{\"type\":1,\"queryname\":\"稻香\"}}]}}]\n"));
    }

    @Test
    public void silenceEndsInTheNoSpeechError() throws Exception {
        String shown = run("recognize command", "", "", "error ");
        assertTrue(shown, shown.endsWith("ready\nerror 6\n"));
    }

    @Test
    public void clientReportsStatusesAndTheResult() throws Exception {
        String shown = run("recognition client", "暂停", "", "status 5");
        assertTrue(shown, shown.contains("start 0\nstatus 0\nstatus 2\n"));
        assertTrue(shown, shown.contains("status 4\nevent 65538\nstatus 5: {\"item\":[\"暂停\"]"));
    }

    @Test
    public void dialogShowsTheMikeAndGivesTheResults() throws Exception {
        Stubs.start();
        SpeechMic.say("下一首");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.launcher_input)).setText("说出歌名");
        click(a, "speech dialog");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View panel = dialog.findViewById(android.R.id.content);
        assertEquals("说出歌名", ((TextView) panel.findViewWithTag("txt_logo")).getText().toString());
        assertTrue(panel.findViewWithTag("btn_mike_anim") instanceof MikeButton);
        String shown = await(a, "dialog results");
        assertTrue(shown, shown.contains("dialog results [{\"item\":[\"下一首\"]"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogInTextModeGivesTheWordsAsPartialResults() throws Exception {
        String shown = run("speech dialog", "下一首", "text:说出歌名", "dialog results");
        assertTrue(shown, shown.endsWith("dialog partial [下一首]\ndialog results null\n"));
    }

    @Test
    public void adsComeFromTheAdServer() throws Exception {
        String shown = run("speech ads", "", "", "ad ");
        assertTrue(shown, shown.contains("ad 语音搜索，说出你想找的歌 -> http://server.example/voice?action=sdk&rq_type=ad&"));
        assertTrue(shown, shown.contains("&redirect_id=1&rq_type=redirect"));
    }

    @Test
    public void tokenComesFromTheTokenServer() throws Exception {
        String shown = run("speech token", "", "key1 secret1", "token ");
        assertTrue(shown, shown.matches("(?s).*token 24\\.[0-9a-f]{32}\n.*"));
    }

    @Test
    public void spokenPauseReachesTheVoiceCommandListener() throws Exception {
        String shown = run("voice command", "暂停", "", "voice finish");
        assertTrue(shown, shown.contains("voice start\nvoice recognizing\ncommand pause\nvoice finish\n"));
    }

    @Test
    public void songRecognitionGivesASong() throws Exception {
        String shown = run("song recognition", "稻香", "", "listening\nsong ");
        assertTrue(shown, shown.matches("(?s).*song listening\nsong [1-9][0-9]*\n.*"));
    }

    @Test
    public void lockedVoiceCommandPlaysTheWholeText() throws Exception {
        run("voice command", "锁定", "", "voice finish");
        click(main, "voice command");
        String shown = await(main, "command play ");
        assertTrue(shown, shown.contains("command lock\nvoice finish\n") && shown.contains("command play 锁定\n"));
    }

    @Test
    public void songErrorIsReportedOnce() throws Exception {
        String shown = run("song recognition", "", "", "song error ");
        assertTrue(shown, shown.endsWith("song listening\nsong error 10\n"));
    }
}
