package com.baidu.music.start;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.baidu.music.MainActivity;
import com.baidu.music.R;
import com.baidu.music.download.DownloadEntry;
import com.baidu.music.download.DownloadManager;
import com.baidu.music.helper.ConfigurationHelper;
import com.baidu.music.image.component.ImageManager2;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.ImageManager;
import com.baidu.music.manager.Job;
import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Artist;
import com.baidu.music.model.ArtistList;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Channel;
import com.baidu.music.model.FocusItem;
import com.baidu.music.model.FocusList;
import com.baidu.music.model.Lyric;
import com.baidu.music.model.LyricSentence;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicFile;
import com.baidu.music.model.MusicList;
import com.baidu.music.model.Radio;
import com.baidu.music.model.RadioList;
import com.baidu.music.model.SearchResult;
import com.baidu.music.model.SearchSuggestion;
import com.baidu.music.model.TagList;
import com.baidu.music.model.Topic;
import com.baidu.music.model.TopicList;
import com.baidu.music.model.TopListDescription;
import com.baidu.music.model.TopListDescriptionList;
import com.baidu.music.oauth.OAuthException;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.oauth.OAuthToken;
import com.baidu.music.onlinedata.AlbumManager;
import com.baidu.music.onlinedata.ArtistManager;
import com.baidu.music.onlinedata.FocusManager;
import com.baidu.music.onlinedata.FreshMusicManager;
import com.baidu.music.onlinedata.HDMusicManager;
import com.baidu.music.onlinedata.LyricManager;
import com.baidu.music.onlinedata.MusicManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.RadioManager;
import com.baidu.music.onlinedata.SearchManager;
import com.baidu.music.onlinedata.TagManager;
import com.baidu.music.onlinedata.TopListManager;
import com.baidu.music.onlinedata.TopicManager;
import com.baidu.music.player.LocalPlayer;
import com.baidu.music.player.StreamPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * The music part's jobs (004 com.baidu.music): the OAuth token, the online catalogue, lyrics,
 * images, downloads and the players. Each catalogue job first gets the token unless a valid one is saved, then calls the
 * manager's async form, whose listener runs on the main thread.
 */
public final class MusicJobs {

    private MusicJobs() {
    }

    public static void add(MainActivity a) {
        a.addJob("music token", (act, in) -> {
            if ("refresh".equals(in.trim())) {
                refresh(act);
            } else {
                token(act, true, null);
            }
        });
        a.addJob("music search", (act, in) -> token(act, false, () -> search(act, in)));
        a.addJob("music song", (act, in) -> token(act, false, () -> song(act, in)));
        a.addJob("music album", (act, in) -> token(act, false, () -> album(act, in)));
        a.addJob("music artist", (act, in) -> token(act, false, () -> artist(act, in)));
        a.addJob("music chart", (act, in) -> token(act, false, () -> chart(act, in)));
        a.addJob("music lyrics", (act, in) -> token(act, false, () -> lyrics(act, in)));
        a.addJob("music image", (act, in) -> token(act, false, () -> image(act, in)));
        a.addJob("music catalogue", (act, in) -> token(act, false, () -> catalogue(act, in)));
        a.addJob("music download", (act, in) -> token(act, false, () -> download(act, in)));
        a.addJob("music downloads", (act, in) -> downloads(act, in));
        a.addJob("music play", (act, in) -> token(act, false, () -> play(act, in)));
        a.addJob("music player", (act, in) -> player(act, in));
        a.addJob("music local", (act, in) -> local(act, in));
    }

    static OnlineManagerEngine engine(Context context) {
        return OnlineManagerEngine.getInstance(context.getApplicationContext());
    }

    /** Runs next once a token is saved: the valid saved one, else one got from the token server. */
    static void token(final MainActivity a, final boolean report, final Runnable next) {
        if (OAuthHelper.validate(a)) {
            if (report) {
                a.show("token reused: " + OAuthHelper.getAccessToken(a));
            }
            if (next != null) {
                next.run();
            }
            return;
        }
        OAuthHelper.getClientCredentialsTokenAsync(a, a.getString(R.string.music_api_key),
                a.getString(R.string.music_secret_key), a.getString(R.string.music_scope),
                new OAuthHelper.CredentialsListener() {
                    @Override
                    public void onGetCredentialsFinish(int error, OAuthToken token) {
                        if (token == null) {
                            a.show("token failed: " + error);
                            return;
                        }
                        if (report) {
                            a.show("token got: " + token.getAccessToken() + ", expires in "
                                    + token.getExpiresTime() + " s");
                        }
                        if (next != null) {
                            next.run();
                        }
                    }
                });
    }

    /** Refreshes the saved token with its refresh token, off the main thread. */
    private static void refresh(final MainActivity a) {
        DataRequestThreadPool.submit(new Job() {
            private OAuthToken token;
            private String error = "no token saved";

            @Override
            protected void run() {
                try {
                    token = OAuthHelper.refreshToken(a);
                } catch (OAuthException e) {
                    error = "error " + e.getErrorCode() + " " + e.getMessage();
                } catch (SSLPeerUnverifiedException e) {
                    error = e.toString();
                }
            }

            @Override
            protected void onPostRun() {
                a.show(token == null ? "token refresh failed: " + error : "token refreshed: "
                        + token.getAccessToken() + ", expires in " + token.getExpiresTime() + " s");
            }
        });
    }

    private static long parseId(String in) {
        try {
            return Long.parseLong(in.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean failed(MainActivity a, String what, BaseObject o) {
        if (o == null || !o.isAvailable()) {
            a.show(what + " error " + (o == null ? "none" : o.getErrorCode() + " "
                    + (o.getErrorDescription() == null ? "" : o.getErrorDescription())).trim());
            return true;
        }
        return false;
    }

    private static void showSongs(MainActivity a, List<Music> songs) {
        if (songs != null) {
            for (Music m : songs) {
                a.show("  " + m.mId + " " + m.mTitle + " - " + m.mArtist + " (" + m.mAlbumTitle + ")");
            }
        }
    }

    private static void search(final MainActivity a, final String word) {
        SearchManager search = engine(a).getSearchManager(a);
        search.searchMusicAsync(word, 1, 10, new SearchAdapter() {
            @Override
            public void onSearchMusic(SearchResult result) {
                if (failed(a, "search", result)) {
                    return;
                }
                a.show(result.mCount + " songs for '" + word + "'");
                showSongs(a, result.getItems());
                if (result.mArtist != null) {
                    a.show("  artist: " + result.mArtist.mName);
                }
            }
        });
        if (word.trim().length() > 0) {
            search.getSearchSuggestionAsync(word, new SearchAdapter() {
                @Override
                public void onGetSearchSuggestion(SearchSuggestion s) {
                    if (!failed(a, "suggestion", s)) {
                        a.show("suggestions: " + s.getItems());
                    }
                }
            });
        }
    }

    /** Input "id" (the song's info and HD files), "id lossless" or "id base" (its base info). */
    private static void song(final MainActivity a, String in) {
        String[] words = in.trim().split("\\s+");
        MusicManager songs = engine(a).getMusicManager(a);
        String kind = words.length > 1 ? words[1] : "";
        if ("base".equals(kind)) {
            songs.getMusicBaseinfo(parseId(words[0]), music -> showMusic(a, music));
        } else {
            songs.getMusicAsync(parseId(words[0]), true, "lossless".equals(kind) ? 2 : 0, music -> showMusic(a, music));
        }
    }

    private static void showMusic(MainActivity a, Music m) {
        if (failed(a, "song", m)) {
            return;
        }
        a.show("song " + m.mId + ": " + m.mTitle + " - " + m.mArtist + " (" + m.mAlbumTitle + ", "
                + m.mPublishTime + ")");
        for (MusicFile f : m.getItems()) {
            a.show("  " + f.mFileBitrate + " kbps " + f.mFileExt + " " + f.mFileSize + " bytes " + f.mFileLink);
        }
        a.show("  lyrics " + m.mLrcLink);
    }

    private static void showAlbums(MainActivity a, String what, AlbumList list) {
        if (failed(a, what, list)) {
            return;
        }
        a.show(what + ": " + list.getCount() + " albums");
        for (Album album : list.getItems() == null ? new ArrayList<Album>() : list.getItems()) {
            a.show("  " + album.mAlbumId + " " + album.mTitle + " - " + album.mArtist + " (" + album.mPublishTime
                    + ")");
        }
    }

    /** Input an album id, list (the recommended albums) or new (the newest albums). */
    private static void album(final MainActivity a, String in) {
        AlbumManager albums = engine(a).getAlbumManager(a);
        AlbumManager.AlbumListener listener = new AlbumManager.AlbumListener() {
            @Override
            public void onGetAlbumList(AlbumList list) {
                showAlbums(a, "album list", list);
            }

            @Override
            public void onGetNewAlbumList(AlbumList list) {
                showAlbums(a, "new albums", list);
            }

            @Override
            public void onGetAlbum(Album album) {
                if (failed(a, "album", album)) {
                    return;
                }
                a.show("album " + album.mAlbumId + ": " + album.mTitle + " - " + album.mArtist + " ("
                        + album.mPublishTime + ", " + album.mMusicCount + " songs)");
                showSongs(a, album.getItems());
            }
        };
        if ("list".equals(in.trim())) {
            albums.getAlbumListAsync(a, 1, 10, listener);
        } else if ("new".equals(in.trim())) {
            albums.getNewAlbumListAsync(a, 10, listener);
        } else {
            albums.getAlbumAsync(a, parseId(in), listener);
        }
    }

    /** Input an artist id, hot, "albums id" or an area (china, europe, japan-korea, other, all). */
    private static void artist(final MainActivity a, String in) {
        final ArtistManager artists = engine(a).getArtistManager(a);
        String[] words = in.trim().split("\\s+");
        String area = areaType(words[0]);
        if ("hot".equals(words[0])) {
            artists.getHotArtistListAsync(a, 1, 10, new ArtistAdapter() {
                @Override
                public void onGetHotArtistList(ArtistList list) {
                    if (!failed(a, "hot artists", list)) {
                        a.show("hot artists: " + list.getTotalCount());
                        for (Artist artist : list.getItems() == null ? new ArrayList<Artist>() : list.getItems()) {
                            a.show("  " + artist.mArtistId + " " + artist.mName + " (" + artist.mCountry + ")");
                        }
                    }
                }
            });
            return;
        }
        if ("albums".equals(words[0])) {
            artists.getArtistAlbumListAsync(a, words.length > 1 ? (int) parseId(words[1]) : -1, 1, 10,
                    new ArtistAdapter() {
                        @Override
                        public void onGetArtistAlbumList(AlbumList list) {
                            showAlbums(a, "artist albums", list);
                        }
                    });
            return;
        }
        if (area != null) {
            artists.getArtistListInArea(a, ArtistManager.SEX_TYPE_ALL, area, inArea -> {
                if (failed(a, "area " + words[0], inArea)) {
                    return;
                }
                if (inArea.getTopArtistList() == null) {
                    a.show("area " + words[0] + ": no artists");
                    return;
                }
                for (Artist artist : inArea.getTopArtistList()) {
                    a.show("area " + words[0] + ": " + artist.mArtistId + " " + artist.mName + " (" + artist.mCountry
                            + ")");
                }
                Map<String, ArrayList<Artist>> letters = new TreeMap<>(inArea.getCharArtistList());
                for (Map.Entry<String, ArrayList<Artist>> letter : letters.entrySet()) {
                    for (Artist artist : letter.getValue()) {
                        a.show("  " + letter.getKey() + ": " + artist.mName);
                    }
                }
            });
            return;
        }
        final int id = (int) parseId(in);
        artists.getArtistAsync(a, id, new ArtistAdapter() {
            @Override
            public void onGetArtist(Artist artist) {
                if (failed(a, "artist", artist)) {
                    return;
                }
                a.show("artist " + artist.mArtistId + ": " + artist.mName + " (" + artist.mCountry + ", "
                        + artist.mMusicCount + " songs, " + artist.mAlbumCount + " albums) " + artist.mIntro);
                artists.getArtistMusicListAsync(a, id, 1, 10, new ArtistAdapter() {
                    @Override
                    public void onGetArtistMusicList(MusicList list) {
                        if (!failed(a, "artist songs", list)) {
                            showSongs(a, list.getItems());
                        }
                    }
                });
            }
        });
    }

    /** The AREA_TYPE_ of an area name, null if it is none. */
    private static String areaType(String name) {
        switch (name) {
            case "china":
                return ArtistManager.AREA_TYPE_CHINA;
            case "europe":
                return ArtistManager.AREA_TYPE_EUROPE;
            case "japan-korea":
                return ArtistManager.AREA_TYPE_JAPANANDKOREA;
            case "other":
                return ArtistManager.AREA_TYPE_OTHER;
            case "all":
                return ArtistManager.AREA_TYPE_ALL;
            default:
                return null;
        }
    }

    /** Input a chart type, or desc: the charts' descriptions. */
    private static void chart(final MainActivity a, final String type) {
        TopListManager charts = engine(a).getTopListManager(a);
        TopListManager.TopListListener listener = new TopListManager.TopListListener() {
            @Override
            public void onGetTopList(MusicList list) {
                if (failed(a, "chart", list)) {
                    return;
                }
                a.show("chart " + type + ": " + list.getCount() + " songs");
                showSongs(a, list.getItems());
            }

            @Override
            public void onGetDescriptionList(TopListDescriptionList list) {
                if (!failed(a, "chart descriptions", list)) {
                    for (TopListDescription d : list.getItems()) {
                        a.show("chart " + d.type + " (id " + d.id + "): " + d.content);
                    }
                }
            }
        };
        if ("desc".equals(type.trim())) {
            charts.getTopListDescAsync(a, listener);
        } else {
            charts.getTopListAsync(a, type.trim(), 1, 10, listener);
        }
    }

    /** Input "title" or "title - artist": the .lrc file is fetched, then parsed into timed lines. */
    private static void lyrics(final MainActivity a, String in) {
        String title = in.trim();
        String artist = null;
        int dash = in.indexOf(" - ");
        if (dash > 0) {
            title = in.substring(0, dash).trim();
            artist = in.substring(dash + 3).trim();
        }
        final LyricManager lyrics = engine(a).getLyricManager(a);
        lyrics.getLyricFileAsync(title, artist, null, new LyricManager.LyricDownloadListener() {
            @Override
            public void onDownloaded(int state, String path, String t, String ar) {
                if (state != STATUS_SUCCESS) {
                    a.show("lyrics error " + state);
                    return;
                }
                a.show("lyrics file " + path);
                lyrics.parseLyricFile(path, new Lyric.ParserHandler() {
                    @Override
                    public boolean onInit() {
                        return true;
                    }

                    @Override
                    public boolean onComplete(Lyric lyric) {
                        for (LyricSentence s : lyric.getTotalSentences()) {
                            long ms = s.getFromTime();
                            a.show(String.format("  [%02d:%02d.%02d] %s", ms / 60000, ms / 1000 % 60, ms % 1000 / 10,
                                    s.getContent()));
                        }
                        return true;
                    }

                    @Override
                    public boolean onError(int code) {
                        a.show("lyrics parse error " + code);
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Input an artist name, or "album title": the artist's photo or the album's cover is loaded
     * into ImageViews through both image caches.
     */
    private static void image(final MainActivity a, final String in) {
        SearchAdapter load = new SearchAdapter() {
            @Override
            public void onSearchArtistAvatar(String url) {
                if (url == null) {
                    a.show("image error: no photo of '" + in + "'");
                    return;
                }
                ImageManager.init(a.getApplicationContext());
                ImageView view = new ImageView(a) {
                    @Override
                    public void setImageBitmap(Bitmap bm) {
                        super.setImageBitmap(bm);
                        a.show("image " + bm.getWidth() + "x" + bm.getHeight() + " in view from " + url);
                    }
                };
                ImageManager.render(url, view, 48, 48, 0, true, true);
                ImageView view2 = new ImageView(a) {
                    @Override
                    public void setImageBitmap(Bitmap bm) {
                        super.setImageBitmap(bm);
                        a.show("image2 " + bm.getWidth() + "x" + bm.getHeight() + " in view from " + url);
                    }
                };
                ImageManager2.newInstance(a.getApplicationContext(), "music_images", 0.1f).loadImage(url, view2);
            }

            @Override
            public void onSearchAlbumPicture(String url) {
                onSearchArtistAvatar(url);
            }
        };
        if (in.startsWith("album ")) {
            engine(a).getSearchManager(a).searchAlbumPictureAsync(in.substring(6).trim(), null, load);
        } else {
            engine(a).getSearchManager(a).searchArtistAvatarAsync(in, load);
        }
    }

    /** Input radio, "artist radio id", tags, topics, hd, focus or new. */
    private static void catalogue(final MainActivity a, String in) {
        OnlineManagerEngine e = engine(a);
        if (in.trim().startsWith("artist radio")) {
            e.getRadioManager(a).getArtistChannelAsync(parseId(in.trim().substring(12)), 10, 1, new RadioAdapter() {
                @Override
                public void onGetArtistChannel(Channel channel) {
                    if (!failed(a, "artist channel", channel)) {
                        a.show("artist channel " + channel.mArtistId + " " + channel.mName + " (" + channel.mMusicCount
                                + " songs):");
                        showSongs(a, channel.getItems());
                    }
                }
            });
            return;
        }
        switch (in.trim()) {
            case "radio":
                e.getRadioManager(a).getRadioListAsync(new RadioAdapter() {
                    @Override
                    public void onGetRadioList(RadioList radios) {
                        if (failed(a, "radio", radios)) {
                            return;
                        }
                        for (Radio r : radios.getItems()) {
                            for (Channel c : r.getItems()) {
                                a.show(r.mTitle + ": channel " + c.mChannelId + " " + c.mName + " (" + c.mMusicCount + " songs)");
                            }
                        }
                        Channel first = radios.getItems().get(0).getItems().get(0);
                        e.getRadioManager(a).getPublicChannelAsync(Long.parseLong(first.mChannelId), 10, 1,
                                new RadioAdapter() {
                                    @Override
                                    public void onGetPublicChannel(Channel channel) {
                                        if (!failed(a, "channel", channel)) {
                                            a.show("channel " + channel.mName + ":");
                                            showSongs(a, channel.getItems());
                                        }
                                    }
                                });
                    }
                });
                break;
            case "tags":
                e.getTagManager(a).getTagListAsync(a, new TagManager.TagListener() {
                    @Override
                    public void onGetTagList(TagList tags) {
                        if (failed(a, "tags", tags)) {
                            return;
                        }
                        a.show("tags: " + tags.getItems());
                        e.getTagManager(a).getMusicListAsync(a, tags.getItems().get(0), 1, 10, this);
                    }

                    @Override
                    public void onGetTagMusicList(MusicList list) {
                        if (!failed(a, "tag songs", list)) {
                            a.show("tag songs: " + list.getCount());
                            showSongs(a, list.getItems());
                        }
                    }
                });
                break;
            case "topics":
                e.getTopicManager(a).getTopicListAsync(a, 1, 10, new TopicManager.TopicListener() {
                    @Override
                    public void onGetTopicList(TopicList topics) {
                        if (failed(a, "topics", topics)) {
                            return;
                        }
                        for (Topic t : topics.getItems()) {
                            a.show("topic " + t.mCode + ": " + t.mTitle + " (" + t.getCount() + " songs)");
                        }
                        e.getTopicManager(a).getTopicAsync(a, topics.getItems().get(0).mCode, this);
                    }

                    @Override
                    public void onGetTopic(Topic topic) {
                        if (!failed(a, "topic", topic)) {
                            a.show("topic " + topic.mTitle + ":");
                            showSongs(a, topic.getItems());
                        }
                    }
                });
                break;
            case "hd":
                e.getHDMusicManager(a).getHDMusicListAsync(1, 10, list -> {
                    if (!failed(a, "hd", list)) {
                        a.show("hd songs: " + list.getCount());
                        showSongs(a, list.getItems());
                    }
                });
                break;
            case "focus":
                e.getFocusManager(a).getFocusListAsync(a, list -> {
                    if (!failed(a, "focus", list)) {
                        for (FocusItem f : list.mItems) {
                            a.show("focus " + f.mCode + ": " + f.mDescription + " " + f.mImageUrl);
                        }
                    }
                });
                break;
            case "new":
                e.getFreshMusicManager(a).getFreshMusicListAsync(a, 10, list -> {
                    if (!failed(a, "new", list)) {
                        a.show("new songs: " + list.getCount());
                        showSongs(a, list.getItems());
                    }
                });
                break;
            default:
                a.show("catalogue: type radio, artist radio ID, tags, topics, hd, focus or new");
        }
    }

    /** Input "id" or "id hd": downloads the song; its status and progress are shown as they come. */
    private static void download(final MainActivity a, String in) {
        String[] words = in.trim().split("\\s+");
        final long id = parseId(words[0]);
        DownloadManager downloads = DownloadManager.getInstance(a.getApplicationContext());
        downloads.addDownloadListener(id, new DownloadManager.DownloadProgressListener() {
            @Override
            public void onDownloadStatusChanged(long musicId, int status) {
                DownloadEntry e = DownloadManager.getInstance(a).getDownloadEntryInfo(musicId);
                a.show("download " + musicId + " status " + status
                        + (status == 200 && e != null ? " " + e.getTotalBytes() + " bytes " + e.getFullPath() : ""));
            }

            @Override
            public void onDownloadProgressChanged(long musicId, long bytes, long total) {
                a.show("download " + musicId + " " + bytes + "/" + total);
            }
        });
        downloads.addDownload(id, words.length > 1 && "hd".equals(words[1]));
    }

    /**
     * Input "pause id", "resume id", "delete id", "info id", "max n" or "path dir" (under the music
     * folder unless absolute).
     */
    private static void downloads(MainActivity a, String in) {
        String[] words = in.trim().split("\\s+");
        long id = words.length > 1 ? parseId(words[1]) : -1;
        DownloadManager downloads = DownloadManager.getInstance(a.getApplicationContext());
        switch (words[0]) {
            case "pause":
                downloads.pauseDownload(id);
                break;
            case "resume":
                downloads.resumeDownload(id);
                break;
            case "delete":
                downloads.deleteDownload(id);
                break;
            case "max":
                downloads.setMaxDownloadingSize((int) id);
                a.show("max " + id + ": at most " + id + " downloads at a time");
                return;
            case "path":
                String dir = in.trim().substring(4).trim();
                dir = dir.startsWith("/") ? dir : ConfigurationHelper.getMusicBasePath() + "/" + dir;
                downloads.setSavePath(dir);
                a.show("path: later downloads are saved in " + dir);
                return;
            case "info":
                break;
            default:
                a.show("downloads: type pause, resume, delete or info with a song id, max with a count"
                        + " or path with a folder");
                return;
        }
        DownloadEntry e = downloads.getDownloadEntryInfo(id);
        a.show(words[0] + " " + id + ": " + (e == null ? "no entry" : "status " + e.getDownloadStatus() + ", "
                + e.getCurrentBytes() + "/" + e.getTotalBytes() + " bytes, " + e.getTrackTitle()));
    }

    private static StreamPlayer sPlayer;
    private static LocalPlayer sLocal;

    /** Releases the player that plays, so that one plays at a time. */
    private static void releasePlayers() {
        if (sPlayer != null) {
            sPlayer.release();
            sPlayer = null;
        }
        if (sLocal != null) {
            sLocal.release();
            sLocal = null;
        }
    }

    /** Input a song id, or "id hd": plays it through StreamPlayer, which caches it and saves a copy. */
    private static void play(final MainActivity a, String in) {
        releasePlayers();
        final StreamPlayer p = new StreamPlayer(a.getApplicationContext());
        sPlayer = p;
        p.setAutoSave(true);
        p.setSavePath(ConfigurationHelper.getMusicBasePath() + "/saved");
        p.setOnPreparedListener(() -> {
            if (p.isPrepared()) {
                p.start();
                a.show("playing " + p.duration() + " ms, " + p.downloadProgress() / 10 + "% cached");
            }
        });
        p.setOnErrorListener(what -> {
            a.show("play error " + what);
            return true;
        });
        p.setOnSaveListener((status, path) -> {
            a.show("saved " + status + " " + path);
            if (path != null) {
                a.show("  " + new File(path).length() + " bytes");
            }
        });
        p.setOnBufferingUpdateListener(new StreamPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
            }

            @Override
            public void onBufferingEnd() {
                a.show("cached " + p.downloadProgress() / 10 + "%");
            }
        });
        String[] words = in.trim().split("\\s+");
        p.play(parseId(words[0]), words.length > 1 && "hd".equals(words[1]));
    }

    /**
     * Input pause, resume, seek ms, stop, release or position: acts on the player of "music play"
     * or "music local", whichever started last.
     */
    private static void player(MainActivity a, String in) {
        StreamPlayer p = sPlayer;
        LocalPlayer l = sLocal;
        if (p == null && l == null) {
            a.show("player: nothing played yet");
            return;
        }
        String[] words = in.trim().split("\\s+");
        switch (words[0]) {
            case "pause":
                if (l != null) {
                    l.pause();
                } else {
                    p.pause();
                }
                break;
            case "resume":
                if (l != null) {
                    l.resume();
                } else {
                    p.resume();
                }
                break;
            case "seek":
                int ms = Integer.parseInt(words[1]);
                a.show("seek to " + (l != null ? l.seek(ms) : p.seek(ms)));
                break;
            case "stop":
                if (l != null) {
                    l.stop();
                } else {
                    p.stop();
                }
                break;
            case "release":
                releasePlayers();
                a.show("released");
                return;
            case "position":
                break;
            default:
                a.show("player: type pause, resume, seek ms, stop, release or position");
                return;
        }
        a.show(words[0] + ": " + ((l != null ? l.isPlaying() : p.isPlaying()) ? "playing" : "not playing") + " at "
                + (l != null ? l.position() : p.position()) + " ms");
    }

    /** Input a file path: plays it through LocalPlayer, which "music player" then acts on. */
    private static void local(MainActivity a, String path) {
        releasePlayers();
        LocalPlayer p = new LocalPlayer(a.getApplicationContext());
        p.setDataSource(path.trim());
        if (!p.isInitialized()) {
            p.release();
            a.show("local: cannot open " + path);
            return;
        }
        sLocal = p;
        p.start();
        a.show("local playing " + p.duration() + " ms: " + (p.isPlaying() ? "playing" : "not playing"));
    }

    private static class SearchAdapter implements SearchManager.SearchListener {
        public void onSearchMusic(SearchResult result) {
        }

        public void onGetSearchSuggestion(SearchSuggestion suggestion) {
        }

        public void onSearchLyric(String url) {
        }

        public void onSearchArtistAvatar(String url) {
        }

        public void onSearchAlbumPicture(String url) {
        }
    }

    private static class ArtistAdapter implements ArtistManager.ArtistListener {
        public void onGetHotArtistList(ArtistList artist) {
        }

        public void onGetArtistAlbumList(AlbumList albumList) {
        }

        public void onGetArtistMusicList(MusicList musicList) {
        }

        public void onGetArtist(Artist artist) {
        }
    }

    private static class RadioAdapter implements RadioManager.RadioListener {
        public void onGetRadioList(RadioList radios) {
        }

        public void onGetPublicChannel(Channel channel) {
        }

        public void onGetArtistChannel(Channel channel) {
        }
    }
}
