package com.velvalia.ejttsplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TTSPlayerTest {

    @Test
    public void fourBitFormatPlaysToTheEnd() throws Exception {
        File model = File.createTempFile("model_cn", ".so");
        Files.write(model.toPath(), "placeholder".getBytes());
        TTSPlayer player = new TTSPlayer();
        CountDownLatch complete = new CountDownLatch(1);
        player.setCompleteListener(complete::countDown);
        player.setParam(7, 12); // jtTTS_FORMAT_VOX_8K, 4 bits a sample
        assertEquals(0, player.init(model.getPath(), null, null));
        assertEquals(0, player.play("ab"));
        assertTrue(complete.await(10, TimeUnit.SECONDS));
        assertEquals(TTSPlayer.PLAYER_STATE_IDLE, player.getStatus());
        assertEquals(0, player.end());
    }

    @Test
    public void findTrackBelowTheFirstEntryFindsNothing() throws Exception {
        ArrayList<TrackEntry> list = new ArrayList<TrackEntry>();
        for (int offset : new int[] {100, 200, 300}) {
            TrackEntry entry = new TrackEntry();
            entry.setAudioOffset(offset);
            list.add(entry);
        }
        TrackEntry[] below = {list.get(0)};
        Thread search = new Thread(() -> below[0] = TrackEntry.findTrack(list, 50));
        search.setDaemon(true);
        search.start();
        search.join(2000);
        assertFalse("findTrack keeps searching", search.isAlive());
        assertNull(below[0]);
        assertEquals(list.get(1), TrackEntry.findTrack(list, 250));
    }
}
