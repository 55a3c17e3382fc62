/*
 * Builds the slot sources used by the recognizer: contact names, song titles, artists and albums
 * read through content providers, installed app names, and the fixed 1 to 9 index slot. Each
 * provider-backed source gets a slot type name, a URI, a single column, an optional filter and,
 * where needed, a permission that the source checks when it is constructed, throwing
 * SecurityException if that permission is denied. The auto flag is passed through and decides
 * whether registering observers turns listening on and off.
 */
package com.baidu.android.speech.asr.slotdata;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.baidu.android.speech.asr.NoProGuard;

import java.util.List;

/**
 * 槽位数据工厂
 * 
 */
public final class SlotSourceFactory implements NoProGuard {
    private static final String CONTACT_SLOT = "name_CORE";
    private static final String SONG_SLOT = "song_CORE";
    private static final String ARTIST_SLOT = "artist_CORE";
    private static final String ALBUM_SLOT = "album_CORE";
    private static final String APP_NAME_SLOT = "appname_CORE";
    private static final String INDEX_SLOT = "index_CORE";

    /**
     * 联系人，Android 2.0以下不支持
     */
    @TargetApi(5)
    public static final ObservableSlotSource createContactSlot(Context context, boolean auto) {
        ObservableSlotSource source = null;
        // Below API level 5, ContactsContract is unavailable, so a stub is returned instead: its
        // getData gives null, its start and stop do nothing, and auto is forced to false.
        if (Build.VERSION.SDK_INT >= 5) {
            // Only contacts whose HAS_PHONE_NUMBER equals 1 are listed, by display name, and
            // construction fails if READ_CONTACTS is not granted.
            source = new URISlotSource(context, CONTACT_SLOT, ContactsContract.Contacts.CONTENT_URI,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ? ",
                    new String[] {
                        "1"
                    }, null, auto, "android.permission.READ_CONTACTS");
        } else {
            source = new ObservableSlotSource(context, CONTACT_SLOT, false) {
                @Override
                public void stop() {
                }

                @Override
                public void start() {
                }

                @Override
                public List<String> getData() {
                    return null;
                }
            };
        }
        return source;
    }

    /**
     * 歌曲
     */
    public static final ObservableSlotSource createSongSlot(Context context, boolean auto) {
        // IS_MUSIC != 0 keeps tracks marked as music and drops other audio entries; the storage
        // permission may be null, which means no check.
        ObservableSlotSource source = new URISlotSource(context, SONG_SLOT, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.IS_MUSIC + " != ? ", new String[] {
                    "0"
                }, null, auto, getExternalStoragePermission(context));

        return source;
    }

    /**
     * 安装的程序名
     */
    public static final ObservableSlotSource createAppNameSlot(Context context, boolean auto) {
        return new AppSlotSource(context, APP_NAME_SLOT, auto);
    }

    /**
     * 歌手
     */
    public static final ObservableSlotSource createArtistSlot(Context context, boolean auto) {
        // Artists and albums are read with no filter and no sort order.
        return new URISlotSource(context, ARTIST_SLOT, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Artists.ARTIST, null, null, null, auto, getExternalStoragePermission(context));
    }

    /**
     * 专辑
     */
    public static final ObservableSlotSource createAlbumSlot(Context context, boolean auto) {
        return new URISlotSource(context, ALBUM_SLOT, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Albums.ALBUM, null, null, null, auto, getExternalStoragePermission(context));
    }

    /**
     * index，1～9
     */
    public static final ISlotDataSource createIndexSlot() {
        return new IndexSlotSource(INDEX_SLOT);
    }

    /**
     * Returns READ_EXTERNAL_STORAGE only when the app targets an API level above 4 and the device
     * runs API 16 or later; in every other case it returns null, which URISlotSource treats as no
     * permission check.
     */
    private static final String getExternalStoragePermission(Context context) {
        String permission = null;
        // READ_EXTERNAL_STORAGE is required only on API 16 and above
        if (context.getApplicationInfo().targetSdkVersion > 4) {
            if (Build.VERSION.SDK_INT >= 16) {
                permission = "android.permission.READ_EXTERNAL_STORAGE";
            }
        }
        return permission;
    }
}
