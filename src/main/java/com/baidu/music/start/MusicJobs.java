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
import com.baidu.music.manager.ImageManager;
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
import com.baidu.music.model.TopListDescriptionList;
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

import java.util.List;

/**
 * The music part's jobs (004 com.baidu.music): the OAuth token, the online catalogue, lyrics,
 * images, downloads and the players. Each catalogue job first gets the token unless a valid one is saved, then calls the
 * manager's async form, whose listener runs on the main thread.
 */
public final class MusicJobs {

    private MusicJobs() {
    }

    public static void add(MainActivity a) {
        a.addJob("music token", (act, in) -> token(act, true, null));
        a.addJob("music search", (act, in) -> token(act, false, () -> search(act, in)));
        a.addJob("music song", (act, in) -> token(act, false, () -> engine(act).getMusicManager(act)
                .getMusicAsync(parseId(in), true, music -> showMusic(act, music))));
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

    private static void album(final MainActivity a, String in) {
        engine(a).getAlbumManager(a).getAlbumAsync(a, parseId(in), new AlbumManager.AlbumListener() {
            @Override
            public void onGetAlbumList(AlbumList list) {
            }

            @Override
            public void onGetNewAlbumList(AlbumList list) {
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
        });
    }

    private static void artist(final MainActivity a, String in) {
        final ArtistManager artists = engine(a).getArtistManager(a);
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

    private static void chart(final MainActivity a, final String type) {
        engine(a).getTopListManager(a).getTopListAsync(a, type.trim(), 1, 10, new TopListManager.TopListListener() {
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
            }
        });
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

    /** Input an artist name: its photo is loaded into ImageViews through both image caches. */
    private static void image(final MainActivity a, final String name) {
        engine(a).getSearchManager(a).searchArtistAvatarAsync(name, new SearchAdapter() {
            @Override
            public void onSearchArtistAvatar(String url) {
                if (url == null) {
                    a.show("image error: no photo of '" + name + "'");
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
        });
    }

    /** Input radio, tags, topics, hd, focus or new. */
    private static void catalogue(final MainActivity a, String in) {
        OnlineManagerEngine e = engine(a);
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
                a.show("catalogue: type radio, tags, topics, hd, focus or new");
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

    /** Input "pause id", "resume id", "delete id", "info id" or "max n". */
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
            case "info":
                break;
            default:
                a.show("downloads: type pause, resume, delete or info with a song id, or max with a count");
                return;
        }
        DownloadEntry e = downloads.getDownloadEntryInfo(id);
        a.show(words[0] + " " + id + ": " + (e == null ? "no entry" : "status " + e.getDownloadStatus() + ", "
                + e.getCurrentBytes() + "/" + e.getTotalBytes() + " bytes, " + e.getTrackTitle()));
    }

    private static StreamPlayer sPlayer;

    /** Input a song id: plays it through StreamPlayer, which caches it and saves a copy. */
    private static void play(final MainActivity a, String in) {
        if (sPlayer != null) {
            sPlayer.release();
        }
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
        p.setOnSaveListener((status, path) -> a.show("saved " + status + " " + path));
        p.setOnBufferingUpdateListener(new StreamPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
            }

            @Override
            public void onBufferingEnd() {
                a.show("cached " + p.downloadProgress() / 10 + "%");
            }
        });
        p.play(parseId(in));
    }

    /** Input pause, resume, seek ms, stop, release or position: acts on the player of "music play". */
    private static void player(MainActivity a, String in) {
        StreamPlayer p = sPlayer;
        if (p == null) {
            a.show("player: nothing played yet");
            return;
        }
        String[] words = in.trim().split("\\s+");
        switch (words[0]) {
            case "pause":
                p.pause();
                break;
            case "resume":
                p.resume();
                break;
            case "seek":
                a.show("seek to " + p.seek(Integer.parseInt(words[1])));
                break;
            case "stop":
                p.stop();
                break;
            case "release":
                p.release();
                sPlayer = null;
                a.show("released");
                return;
            case "position":
                break;
            default:
                a.show("player: type pause, resume, seek ms, stop, release or position");
                return;
        }
        a.show(words[0] + ": " + (p.isPlaying() ? "playing" : "not playing") + " at " + p.position() + " ms");
    }

    /** Input a file path: plays it through LocalPlayer. */
    private static void local(MainActivity a, String path) {
        LocalPlayer p = new LocalPlayer(a.getApplicationContext());
        p.setDataSource(path.trim());
        if (!p.isInitialized()) {
            a.show("local: cannot open " + path);
            return;
        }
        p.start();
        a.show("local playing " + p.duration() + " ms: " + (p.isPlaying() ? "playing" : "not playing"));
        p.release();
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
