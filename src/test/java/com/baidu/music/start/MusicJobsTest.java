package com.baidu.music.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.music.Launch;
import com.baidu.music.MainActivity;
import com.baidu.music.R;
import com.baidu.music.Stubs;
import com.baidu.music.download.db.DBConfig;
import com.baidu.music.download.db.DBHelper;
import com.baidu.music.log.LogDatabaseHelper;
import com.baidu.music.log.LogHelper;
import com.baidu.music.log.OnlineDataLog;
import com.baidu.music.oauth.OAuthException;
import com.baidu.music.oauth.OAuthHelper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.music.MusicServer;

/** The music jobs of MainActivity, run against the music stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Stubs.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Presses the job's button with the input and waits until the output holds the expected text. */
    private String press(String job, String input, String expected) throws Exception {
        TextView out = (TextView) activity.findViewById(R.id.launcher_output);
        out.setText("");
        ((TextView) activity.findViewById(R.id.launcher_input)).setText(input);
        Method click = Launch.class.getDeclaredMethod("click", android.view.View.class, String.class);
        click.setAccessible(true);
        assertTrue(job, (Boolean) click.invoke(null, activity.findViewById(R.id.launcher_jobs), job));
        return await(expected);
    }

    /** Waits until the output holds the text. */
    private String await(String expected) throws Exception {
        TextView out = (TextView) activity.findViewById(R.id.launcher_output);
        for (int i = 0; i < 200 && !out.getText().toString().contains(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        String text = out.getText().toString();
        assertTrue("output:\n" + text, text.contains(expected));
        return text;
    }

    @Test
    public void tokenIsGotOnceThenReusedAndRefreshed() throws Exception {
        String first = press("music token", "", "token ");
        String second = press("music token", "", "token reused: ");
        String token = first.replaceFirst("(?s)token (got|reused): ([0-9a-f]+).*", "$2");
        assertEquals("token reused: " + token + "\n", second);
        String refreshed = press("music token", "refresh", "token refreshed: ")
                .replaceFirst("(?s)token refreshed: ([0-9a-f]+).*", "$1");
        assertTrue(refreshed, !refreshed.equals(token));
        assertEquals("token reused: " + refreshed + "\n", press("music token", "", "token reused: "));
    }

    @Test
    public void searchListsTheMatchingSongsAndAnEmptyWordIsRefused() throws Exception {
        press("music search", "harbor", "suggestions: ");
        String out = await("3007 Low Tide");
        assertTrue(out, out.contains("4 songs for 'harbor'\n  3004 Blue Harbor - Aurora Band (Blue Harbor)\n"
                + "  3005 Harbor Lights - Aurora Band (Blue Harbor)\n  3006 Northern Sky - Aurora Band (Blue Harbor)\n"
                + "  3007 Low Tide - Aurora Band (Blue Harbor)\n"));
        assertTrue(out, out.contains("suggestions: [Blue Harbor, Harbor Lights]"));
        assertEquals("search error -904\n", press("music search", "", "search error"));
    }

    @Test
    public void songInfoListsItsFilesAndAnUnknownSongGivesTheServerError() throws Exception {
        String out = press("music song", "3003", "lyrics ");
        assertTrue(out, out.startsWith("song 3003: Night Train - Lin Yu (Night Train, 2014-11-20)\n"
                + "  128 kbps mp3 416044 bytes http://musicdata.baidu.com/file/3003_128.mp3\n"
                + "  320 kbps mp3 1040044 bytes http://musicdata.baidu.com/file/3003_320.mp3\n"));
        assertEquals("song error 22005 no song 999\n", press("music song", "999", "song error"));
    }

    @Test
    public void albumListsItsSongs() throws Exception {
        assertEquals("album 2001: Morning Rain - Lin Yu (2012-05-01, 2 songs)\n"
                + "  3001 Morning Rain - Lin Yu (Morning Rain)\n  3002 Paper Boats - Lin Yu (Morning Rain)\n",
                press("music album", "2001", "3002"));
    }

    @Test
    public void artistShowsItsInfoAndSongs() throws Exception {
        assertEquals("artist 1002: Aurora Band (Norway, 4 songs, 1 albums) Four-piece rock band from the coast.\n"
                + "  3004 Blue Harbor - Aurora Band (Blue Harbor)\n  3005 Harbor Lights - Aurora Band (Blue Harbor)\n"
                + "  3006 Northern Sky - Aurora Band (Blue Harbor)\n  3007 Low Tide - Aurora Band (Blue Harbor)\n",
                press("music artist", "1002", "3007"));
    }

    @Test
    public void chartListsTheSongsInItsOrder() throws Exception {
        String out = press("music chart", "2", "3007");
        assertTrue(out, out.startsWith("chart 2: 7 songs\n  3001 Morning Rain"));
        assertTrue(out, out.indexOf("3003 Night Train") < out.indexOf("3002 Paper Boats"));
    }

    @Test
    public void lyricsAreFetchedAndParsedIntoTimedLines() throws Exception {
        String out = press("music lyrics", "Morning Rain - Lin Yu", "[00:02.40]");
        String path = out.substring("lyrics file ".length(), out.indexOf('\n'));
        assertTrue(path, path.endsWith("/baidu/music/lyric/Morning Rain-Lin Yu.lrc"));
        assertEquals(MusicServer.lrc(MusicServer.byId("songs", "song_id", "3001")),
                new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        assertTrue(out, out.endsWith("  [00:00.50] Rain on the window\n  [00:01.20] Morning comes slow\n"
                + "  [00:01.80] Stay a while\n  [00:02.40] Stay a while\n"));
    }

    @Test
    public void imageLoadsIntoViewsThroughBothCaches() throws Exception {
        press("music image", "Aurora Band", "image2 ");
        String out = await("image 48x48");
        assertTrue(out, out.contains("image 48x48 in view from http://musicdata.baidu.com/pic/artist/1002.png\n"));
        assertTrue(out, out.contains("image2 64x64 in view from http://musicdata.baidu.com/pic/artist/1002.png\n"));
        assertEquals(1, new File(activity.getCacheDir(), "music_images").list().length);
    }

    @Test
    public void theNewAlbumsAndTheArtistsOfAnAreaAreListed() throws Exception {
        assertEquals("new albums: 3 albums\n  2002 Night Train - Lin Yu (2014-11-20)\n"
                + "  2003 Blue Harbor - Aurora Band (2013-07-15)\n  2001 Morning Rain - Lin Yu (2012-05-01)\n",
                press("music album", "new", "2001 "));
        assertEquals("area europe: 1002 Aurora Band (Norway)\n  A: Aurora Band\n",
                press("music artist", "europe", "A: "));
    }

    @Test
    public void topicsListThenTheFirstTopicsSongs() throws Exception {
        assertEquals("topic rainy-day: Rainy day (2 songs)\ntopic Rainy day:\n"
                + "  3001 Morning Rain - Lin Yu (Morning Rain)\n  3004 Blue Harbor - Aurora Band (Blue Harbor)\n",
                press("music catalogue", "topics", "3004"));
    }

    @Test
    public void theEngineSendsTheInstallAndStartLogs() throws Exception {
        press("music chart", "1", "chart 1");
        for (int i = 0; i < 100 && MusicServer.logs().size() < 2; i++) {
            Thread.sleep(20);
        }
        String logs = MusicServer.logs().toString();
        assertTrue(logs, logs.contains("action=install") && logs.contains("action=start"));
        assertTrue(logs, logs.contains("fl=1"));
        assertTrue(logs, logs.contains("mc=music-demo-key"));
    }

    private int queuedLogs() {
        Cursor c = LogDatabaseHelper.queryAllLog(activity.getApplicationContext());
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void aLogQueuedWithoutNetworkGoesOutWithTheStartLog() throws Exception {
        String url = "http://nsclick.baidu.com/v.gif?pid=121&action=play&queued=" + System.nanoTime();
        LogHelper.createInstance(activity.getApplicationContext()).writeUrltoDb(1, url);
        assertTrue(queuedLogs() > 0);
        OnlineDataLog.createInstance(activity.getApplicationContext()).sendStartLog();
        for (int i = 0; i < 100 && !MusicServer.logs().toString().contains(url.substring(url.indexOf('?') + 1)); i++) {
            Thread.sleep(20);
        }
        assertTrue(MusicServer.logs().toString(), MusicServer.logs().toString().contains(url.substring(url.indexOf('?') + 1)));
        assertEquals(0, queuedLogs());
    }

    @Test
    public void aWrongSecretIsRefusedByTheTokenServer() throws Exception {
        try {
            OAuthHelper.getClientCredentialsTokenSync(activity, "music-demo-key", "wrong", null);
            fail("token for a wrong secret");
        } catch (OAuthException e) {
            assertEquals(OAuthException.ERROR_INVALID_CLIENT, e.getErrorCode());
        }
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    private static String savedPath(String out, String prefix) {
        int at = out.indexOf(prefix);
        return out.substring(at + prefix.length(), out.indexOf('\n', at));
    }

    @Test
    public void twoSongsDownloadToFilesWithTheServersBytesAndAreRecorded() throws Exception {
        String first = press("music download", "3001", "status 200");
        String second = press("music download", "3004", "status 200");
        assertArrayEquals(MusicServer.audio("3001", "64"), bytes(savedPath(first, "status 200 192044 bytes ")));
        assertArrayEquals(MusicServer.audio("3004", "128"), bytes(savedPath(second, "status 200 352044 bytes ")));
        assertTrue(first, first.contains("download 3001 192044/192044"));
        Cursor rows = DBHelper.getInstance(activity, DBHelper.DATABASE_NAME, 1).query(
                DBConfig.DownloadItemColumns.getContentUri(), null, "song_id IN (3001, 3004)", null, null);
        assertEquals(2, rows.getCount());
        rows.close();
        assertEquals("info 3004: status 200, 352044/352044 bytes, Blue Harbor\n", press("music downloads", "info 3004", "info"));
    }

    @Test
    public void aDownloadIsPausedAndResumedToTheWholeFile() throws Exception {
        press("music download", "3003 hd", "download 3003 ");
        String paused = press("music downloads", "pause 3003", "pause 3003: status 193");
        Thread.sleep(300);
        assertTrue(paused, !paused.contains("status 200"));
        String out = press("music downloads", "resume 3003", "status 200");
        assertArrayEquals(MusicServer.audio("3003", "320"), bytes(savedPath(out, "status 200 1040044 bytes ")));
    }

    @Test
    public void withALimitOfOneTheSecondDownloadWaitsForTheFirst() throws Exception {
        assertEquals("max 1: at most 1 downloads at a time\n", press("music downloads", "max 1", "max"));
        press("music download", "3006 hd", "download 3006 ");
        press("music download", "3007", "");
        String info = press("music downloads", "info 3007", "info");
        for (int i = 0; i < 50 && info.contains("no entry"); i++) {
            info = press("music downloads", "info 3007", "info");
        }
        assertTrue(info, info.startsWith("info 3007: status 190"));
        await("download 3007 status 200");
    }

    @Test
    public void aDeletedDownloadLeavesNoEntry() throws Exception {
        press("music download", "3002", "status 200");
        assertEquals("delete 3002: no entry\n", press("music downloads", "delete 3002", "delete"));
        assertEquals("info 3002: no entry\n", press("music downloads", "info 3002", "info"));
    }

    @Test
    public void anUnknownSongAndACopyProtectedOneAreRefused() throws Exception {
        assertEquals("download 999 status 491\n", press("music download", "999", "status"));
        assertEquals("download 3005 status 601\n", press("music download", "3005", "status"));
    }

    @Test
    public void aSongPlaysWhileCachedAndIsSaved() throws Exception {
        String out = press("music play", "3002", "cached 100%");
        assertTrue(out, out.startsWith("playing 20000 ms, "));
        byte[] song = MusicServer.audio("3002", "128");
        File[] cache = activity.getApplicationContext().getCacheDir().listFiles((d, n) -> n.endsWith(".player_cache"));
        assertEquals(1, cache.length);
        assertArrayEquals(song, bytes(cache[0].getPath()));
        assertArrayEquals(song, bytes(savedPath(out, "saved 0 ")));
        assertTrue(press("music player", "pause", "pause").startsWith("pause: not playing"));
        assertTrue(press("music player", "resume", "resume").startsWith("resume: playing"));
        assertEquals("stop: not playing at 0 ms\n", press("music player", "stop", "stop"));
        assertTrue(press("music play", "3001", "cached 100%").startsWith("playing 20000 ms, 100% cached\n"));
        // the first play's log goes out as the second starts, with the time that play began
        for (int i = 0; i < 100 && !MusicServer.logs().toString().contains("action=play"); i++) {
            Thread.sleep(20);
        }
        assertTrue(MusicServer.logs().toString(), MusicServer.logs().toString().matches("(?s).*action=play&[^,]*&st=[1-9].*"));
        assertEquals("play error -100\n", press("music play", "999", "play error"));
        press("music player", "release", "released");
    }

    @Test
    public void anHdSongPlaysAndItsSavedFilePlaysLocally() throws Exception {
        String out = press("music play", "3004 hd", " bytes");
        assertTrue(out, out.contains("\n  880044 bytes\n"));
        assertEquals("local playing 20000 ms: playing\n", press("music local", savedPath(out, "saved 0 "), "local"));
        assertTrue(press("music player", "pause", "pause").startsWith("pause: not playing"));
        assertEquals("released\n", press("music player", "release", "released"));
    }

    @Test
    public void trimmingTheDownloadTableDeletesTheTempFilesOnly() throws Exception {
        File[] songs = new File[31];
        for (int i = 0; i < songs.length; i++) {
            songs[i] = new File(activity.getFilesDir(), "song" + i + ".mp3");
            assertTrue(songs[i].createNewFile() && new File(songs[i] + ".temp").createNewFile());
            ContentValues row = new ContentValues();
            row.put("song_id", 9000 + i);
            row.put("status", 200);
            row.put("last_mod", i);
            row.put("_data", songs[i].getPath());
            DBHelper.getInstance(activity, DBHelper.DATABASE_NAME, 1).insert(
                    DBConfig.DownloadItemColumns.getContentUri(), row);
        }
        Constructor<?> manager = Class.forName("com.baidu.music.download.DownloadThreadManager")
                .getDeclaredConstructor(Context.class);
        manager.setAccessible(true);
        manager.newInstance(activity.getApplicationContext());
        for (int i = 0; i < 100 && new File(songs[0] + ".temp").exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(!new File(songs[0] + ".temp").exists() && songs[0].exists());
        assertTrue(new File(songs[30] + ".temp").exists());
    }
}
