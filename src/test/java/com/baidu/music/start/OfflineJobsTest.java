package com.baidu.music.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.speech.asr.core.LocalSpeechRecognitionCore;
import com.baidu.music.MainActivity;
import com.baidu.music.R;
import com.baidu.music.Stubs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.offline.AsrStatServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Stubs.start(); // and the device on Wi-Fi
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void grant() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_SETTINGS", "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
                "android.permission.READ_CONTACTS", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /** Presses the job's button and returns the output once it holds the expected text. */
    private String press(String job, String input, String expected) throws Exception {
        ((TextView) activity.findViewById(R.id.launcher_input)).setText(input);
        TextView output = (TextView) activity.findViewById(R.id.launcher_output);
        output.setText("");
        LinearLayout jobs = (LinearLayout) activity.findViewById(R.id.launcher_jobs);
        for (int i = 0; i < jobs.getChildCount(); i++) {
            if (job.equals(((Button) jobs.getChildAt(i)).getText().toString())) {
                jobs.getChildAt(i).performClick();
            }
        }
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (output.getText().toString().contains(expected)) {
                break;
            }
            Thread.sleep(50);
        }
        return output.getText().toString();
    }

    private void installPack() throws Exception {
        File pack = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pack.so");
        Files.write(pack.toPath(), new byte[] {1, 2, 3});
        press("offline language packs", "install cmn-Hans-CN 1 " + pack, "installed");
    }

    @Test
    public void cuidNeedsItsPermissionsAndStaysTheSame() throws Exception {
        assertTrue(press("offline cuid", "", "cuid").contains("SecurityException"));
        grant();
        String first = press("offline cuid", "", "cuid");
        assertTrue(first, first.matches("cuid [0-9A-F]{32}\n"));
        assertEquals(first, press("offline cuid", "", "cuid"));
    }

    @Test
    public void licenceCheckIsRefused() throws Exception {
        grant();
        assertEquals("licence check 2\n", press("offline licence", "", "licence"));
        // a licence file that is not a valid licence is refused as well, after fetching again
        Files.write(new File(activity.getFilesDir(), "baidu_asr_licence.dat").toPath(), new byte[] {1});
        assertEquals(2, LocalSpeechRecognitionCore.checkAuth(activity));
    }

    @Test
    public void recognitionEndsInTheLicenceError() throws Exception {
        grant();
        assertEquals("recognition error 8\n", press("offline recognition", "", "error"));
        installPack();
        assertEquals("recognition error 7\n", press("offline recognition", "", "error"));
    }

    @Test
    public void wakeUpEndsInTheLicenceError() throws Exception {
        grant();
        assertEquals("wake-up error 5\n", press("offline wake-up", "", "error"));
    }

    @Test
    public void languagePackInstallsListsAndUninstalls() throws Exception {
        installPack();
        String checked = press("offline language packs", "check cmn-Hans-CN", "installed [");
        assertTrue(checked, checked.startsWith("cmn-Hans-CN installed: locale:cmn-Hans-CN,mVersion:1,"));
        assertEquals("uninstalled true\ninstalled []\n", press("offline language packs", "uninstall cmn-Hans-CN 1", "installed ["));
        assertTrue(press("offline language packs", "check cmn-Hans-CN", "installed [").contains("not installed"));
    }

    @Test
    public void slotsListWhatTheDeviceHoldsAndFollowChanges() throws Exception {
        grant();
        Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
        Provider.add(ContactsContract.AUTHORITY, "Li Lei");
        Provider.add(MediaStore.AUTHORITY, "Moonlight");
        assertEquals("song_CORE [Moonlight]\n", press("offline slots", "songs", "]"));
        assertEquals("name_CORE [Li Lei]\n", press("offline slots", "contacts", "]"));
        Provider.add(ContactsContract.AUTHORITY, "Han Meimei");
        activity.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) activity.findViewById(R.id.launcher_output)).getText().toString()
                .endsWith("changed name_CORE [Li Lei, Han Meimei]\n"));
    }

    @Test
    public void recordsUploadToTheStatsServer() throws Exception {
        grant();
        installPack();
        press("offline recognition", "", "error");
        String out = press("offline records", "app-1", "after upload");
        assertEquals("records 1\nrecords after upload 0, upload period 86400000 ms\n", out);
        assertFalse(AsrStatServer.UPLOADS.isEmpty());
    }

    /** The device's contacts and media: one column of rows an authority, whatever is asked. */
    public static class Provider extends ContentProvider {
        static final Map<String, List<String>> ROWS = new HashMap<String, List<String>>();

        static void add(String authority, String row) {
            ROWS.computeIfAbsent(authority, k -> new ArrayList<String>()).add(row);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String row : ROWS.getOrDefault(uri.getAuthority(), new ArrayList<String>())) {
                cursor.addRow(new Object[] {row});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
