package com.baidu.music.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.music.MainActivity;
import com.baidu.music.R;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/** The text to speech jobs, pressed on the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class TtsJobsTest {

    private MainActivity activity;
    private final AtomicInteger pcmBytes = new AtomicInteger();
    private final AtomicInteger loudSamples = new AtomicInteger();
    /** While set, the speaker holds the play thread at its first write above holdAbove bytes (voice). */
    private volatile CountDownLatch hold;
    private volatile int holdAbove = 16;
    private final CountDownLatch held = new CountDownLatch(1);
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        pcmBytes.addAndGet(data.length);
        for (int i = 0; i + 1 < data.length; i += 2) {
            if (Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))) > 1000) {
                loudSamples.incrementAndGet();
            }
        }
        CountDownLatch h = hold;
        if (h != null && data.length > holdAbove) {
            held.countDown();
            try {
                h.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    };

    @Before
    public void setUp() {
        ShadowAudioTrack.addAudioDataListener(speaker);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        release();
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    private void press(String job, String input) {
        ((TextView) activity.findViewById(R.id.launcher_input)).setText(input);
        ViewGroup jobs = (ViewGroup) activity.findViewById(R.id.launcher_jobs);
        for (int i = 0; i < jobs.getChildCount(); i++) {
            if (job.equals(((TextView) jobs.getChildAt(i)).getText().toString())) {
                jobs.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + job);
    }

    private String output() {
        return ((TextView) activity.findViewById(R.id.launcher_output)).getText().toString();
    }

    /** Runs the screen (and the clock, for the players' delayed messages) until the output matches. */
    private Matcher await(String regex) throws InterruptedException {
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Matcher m = pattern.matcher(output());
            if (m.find()) {
                return m;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + regex + " in:\n" + output());
    }

    private void holdSpeaker() {
        hold = new CountDownLatch(1);
    }

    private void awaitHeld() throws InterruptedException {
        assertTrue(held.await(15, TimeUnit.SECONDS));
    }

    private void release() {
        CountDownLatch h = hold;
        hold = null;
        if (h != null) {
            h.countDown();
        }
    }

    @Test
    public void speaksQueuedTextsInOrderAloud() throws Exception {
        press("speak", "hello|second text");
        await("speak 1 0\nspeak 2 0\nstart 1\ndone 1\nstart 2\ndone 2\n");
        // 16 kHz 16-bit voice for the letters, at the default volume rather than the minimum
        assertTrue("pcm " + pcmBytes.get(), pcmBytes.get() > 14 * 3000);
        assertTrue("loud " + loudSamples.get(), loudSamples.get() > 1000);
    }

    @Test
    public void stopEndsPlaybackAndDropsTheQueue() throws Exception {
        holdSpeaker();
        press("speak", "a long first text to speak|never spoken");
        await("start 1\n");
        awaitHeld();
        press("stop speaking", "");
        release();
        await("stopped\ndone 1\n");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(output().contains("start 2"));
        // the 26 letters and spaces make about 100 KB of voice; the speaker got only the start
        assertTrue(pcmBytes.get() < 26 * 3840 / 2);
    }

    @Test
    public void synthesizesPcmThatGrowsWithTheText() throws Exception {
        press("synthesize", "ab");
        Matcher shorter = await("synthesis start 16000 Hz, 2 bytes, 1 channel\nsynthesis done (\\d+) bytes");
        press("synthesize", "ab cd ef");
        Matcher longer = await("synthesis done .*synthesis done (\\d+) bytes");
        assertTrue(Integer.parseInt(shorter.group(1)) > 0);
        assertTrue(Integer.parseInt(longer.group(1)) > 2 * Integer.parseInt(shorter.group(1)));
    }

    @Test
    public void synthesisRateShortensThePcm() throws Exception {
        // without the pitch nothing is set
        press("synthesis settings", "1 200");
        press("synthesize", "abcd");
        Matcher normal = await("synthesis settings failed: .*synthesis done (\\d+) bytes");
        press("synthesis settings", "1 200 100");
        press("synthesize", "abcd");
        Matcher fast = await("synthesis set\n.*synthesis done (\\d+) bytes");
        assertTrue(Integer.parseInt(fast.group(1)) * 3 < Integer.parseInt(normal.group(1)) * 2);
    }

    @Test
    public void speechRateShortensThePlayedPcm() throws Exception {
        press("speak", "abcd");
        await("done 1\n");
        int normal = pcmBytes.getAndSet(0);
        press("speech settings", "101 1");
        press("speak", "abcd");
        await("speech rate 0, pitch 0\n.*done 1\n");
        assertTrue(pcmBytes.get() * 3 < normal * 2);
    }

    @Test
    public void languagePackageMustExist() throws Exception {
        press("speech language", "en /no/such/model.so");
        press("speech language", "zh");
        press("speech language", "fr");
        await("speech language -1, synthesis language false\nspeech language 0, synthesis language true\n"
                + "speech language -1, synthesis language false\n");
    }

    @Test
    public void speaksAgainAfterShutdown() throws Exception {
        press("speak", "ab");
        await("done 1\n");
        press("speech shutdown", "");
        press("speak", "cd");
        await("speech shut down\nspeak 1 0\nstart 1\ndone 1\n");
    }

    @Test
    public void emptyTextGivesNoVoice() throws Exception {
        press("synthesize", "");
        await("synthesis done 0 bytes in 0 chunks\n");
        press("player play", "");
        await("player play 4, status 1\n");
        // an empty text in the speech queue is done at once and the queue goes on
        press("speak", "|b");
        await("start 1\ndone 1\nstart 2\ndone 2\n");
    }

    @Test
    public void playerPausesResumesAndReportsProgress() throws Exception {
        press("player pause", "");
        press("player resume", "");
        await("player init 0\nplayer pause 2, status 1\nplayer resume 3, status 1\n");
        // held while the device opens: a pause made then lasts until the resume
        holdAbove = 0;
        holdSpeaker();
        press("player play", "hi you");
        awaitHeld();
        press("player pause", "");
        release();
        Thread.sleep(300);
        press("player resume", "");
        await("player play 0, status 2\nplayer pause 0, status 3\nplayer resume 0, status 2\n");
        await("player at 0\\+1\n.*player at 5\\+1\nplayer complete\n");
        press("player stop", "");
        await("player stop 0, status 1\n");
    }
}
