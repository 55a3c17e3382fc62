/*
 * Finds, downloads and parses lyric files. downloadLyricSync asks SearchManager for a lyric URL by
 * title and artist, names the file after the title and artist, and uses downloadLyricFile to save
 * it under the given or default folder, reusing a file that is already there. The sync entry
 * returns only the path. The async entry runs the same steps in a Job on JobManager and reports a
 * State code plus the path to LyricDownloadListener. parseLyricFile separately runs Lyric parsing
 * on an AsyncTask, with the caller's ParserHandler passed to Lyric.
 */
package com.baidu.music.onlinedata;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.music.helper.ConfigurationHelper;
import com.baidu.music.manager.Job;
import com.baidu.music.manager.JobManager;
import com.baidu.music.model.Lyric;
import com.baidu.music.net.HttpHelper;
import com.baidu.utils.FileUtil;
import com.baidu.utils.NetworkUtil;
import com.baidu.utils.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * lrc 歌词文件管理类，下载，解析
 * 
 * 
 */
public class LyricManager {

    private static final String LYRIC_SEP = "-";
    public static final int MESSAGE_GET_LAYRIC_SUCCESS = 100;
    /**
     * The Context from the first getInstance call, used for the network check and the search. The
     * no-arg constructor leaves it null.
     */
    private Context mContext;

    private static volatile LyricManager instance = null;

    public interface LyricDownloadListener {
        /**
         * Status codes passed to onDownloaded. A State that downloadLyricSync never set reports
         * its initial -1 instead.
         */
        static final int STATUS_SUCCESS = 1;
        static final int STATUS_INVALID_URL = 2;
        static final int STATUS_DOWNLOAD_FAIL = 3;

        void onDownloaded(int state, String path, String title, String artist);
    }

    private LyricManager() {
    }

    protected static LyricManager getInstance(Context context) {
        if (instance != null)
            return instance;
        synchronized (LyricManager.class) {
            if (instance == null)
                instance = new LyricManager(context);
        }
        return instance;
    }

    private LyricManager(Context context) {
        mContext = context;
    }

    /**
     * A mutable status holder that downloadLyricSync fills in, so a Job can report the outcome;
     * the method's return value carries only the path.
     */
    private class State {
        private int mState = -1;

        public int getState() {
            return mState;
        }

        public void setState(int state) {
            mState = state;
        }
    }

    /**
     * The status is written to a throwaway State, so sync callers see only the path, which is null
     * or empty on failure.
     */
    public String getLyricFileSync(String title, String artist, String filePath) {
        return downloadLyricSync(title, artist, filePath, new State());
    }

    public Job getLyricFileAsync(final String title, final String artist, final String filePath,
            final LyricDownloadListener listener) {
        Job job = new Job() {
            private String mLyricPath;
            // Each Job gets its own State, so concurrent downloads do not overwrite each other's
            // status.
            private State mState = new State();

            @Override
            public void run() {
                mLyricPath = downloadLyricSync(title, artist, filePath, mState);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onDownloaded(mState.getState(), mLyricPath, title, artist);
                }
            }
        };
        JobManager.submit(job);
        return job;
    }

    private String downloadLyricSync(String title, String artist, String filePath, State state) {
        // An empty title returns null before the state is touched, so the listener then receives
        // -1 rather than one of the STATUS codes.
        if (TextUtil.isEmpty(title)) {
            return null;
        }
        if (state != null) {
            // Success is set first and then overwritten by the later failure branches, so the last
            // branch taken decides the reported status.
            state.setState(LyricDownloadListener.STATUS_SUCCESS);
        }

        String songLrcUrl = getLyricUrlSync(title, artist);
        if (TextUtil.isEmpty(songLrcUrl)) {
            if (state != null) {
                state.setState(LyricDownloadListener.STATUS_INVALID_URL);
            }
            return null;
        }

        // For example, title "Song" with artist "Singer" gives "Song-Singer". The extension is
        // added later in downloadLyricFile.
        final String fileName = buildLyricName(title, artist);

        String lyricPath = downloadLyricFile(filePath, fileName, songLrcUrl);
        // downloadLyricFile returns null or "" on failure, and isEmpty covers both.
        if (TextUtil.isEmpty(lyricPath) && state != null) {
            state.setState(LyricDownloadListener.STATUS_DOWNLOAD_FAIL);
        }
        return lyricPath;
    }

    public String getLyricUrlSync(String title, String artist) {
        if (TextUtil.isEmpty(title)) {
            return null;
        }
        // The URL comes from SearchManager's lyric search, which receives this manager's stored
        // context.
        return SearchManager.getInstance(mContext).searchLyricSync(title, artist);
    }

    /**
     * Parses one lyric file off the main thread. parseLyricFile builds a new task on each call,
     * because an AsyncTask instance can execute only once.
     */
    private class ParserLyricThread extends AsyncTask<Void, Void, Void> {

        private String mLyricPath;
        private Lyric.ParserHandler mParserHandler;

        public ParserLyricThread(final String lyricPath, final Lyric.ParserHandler parseHandler) {
            mLyricPath = lyricPath;
            mParserHandler = parseHandler;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An empty path is reported to the handler as ERROR_PATH_INVALID, and nothing is
            // parsed.
            if (TextUtil.isEmpty(mLyricPath)) {
                mParserHandler.onError(Lyric.ParserHandler.ERROR_PATH_INVALID);
                return null;
            }

            File file = null;
            try {
                file = new File(mLyricPath);
            } catch (NullPointerException ex) {
                mParserHandler.onError(Lyric.ParserHandler.ERROR_PATH_INVALID);
                return null;
            } catch (Exception ex) {
                mParserHandler.onError(Lyric.ParserHandler.ERROR_PATH_INVALID);
                return null;
            }

            // Lyric receives the handler, the path and the file. Any further reporting to the
            // handler happens inside Lyric.
            final Lyric lyric = new Lyric(mParserHandler);
            lyric.setLyricPath(mLyricPath);
            lyric.init(file);
            return null;
        }

    }

    public void parseLyricFile(final String lyricPath, final Lyric.ParserHandler parseHandler) {
        ParserLyricThread thread = new ParserLyricThread(lyricPath, parseHandler);
        thread.execute();
    }

    /**
     * With an empty artist the separator is left out, so title "Song" alone gives "Song".
     */
    private static String buildLyricName(final String songname, final String artistname) {
        final StringBuilder sb = new StringBuilder();
        sb.append(songname);
        if (!TextUtil.isEmpty(artistname)) {
            sb.append(LYRIC_SEP);
            sb.append(artistname);
        }
        return sb.toString();
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * A separator is appended so that a sibling folder sharing the prefix fails: base /sd/lyric
     * gives the prefix /sd/lyric/, which /sd/lyrics/a.lrc does not start with. Any IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(String folder, File file) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private String downloadLyricFile(String path, String fileName, String url) {

        if (TextUtil.isEmpty(fileName))
            return null;

        // The network check comes before anything touches the disk. No connection returns null,
        // while the later failures return an empty string.
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            return null;
        }

        String lrcPath = "";
        if (!TextUtil.isEmpty(url))
            lrcPath = url;
        if (TextUtil.isEmpty(lrcPath)) {
            return "";
        }
        // An empty folder falls back to ConfigurationHelper's default lyric folder.
        if (TextUtil.isEmpty(path)) {
            path = ConfigurationHelper.getDefaultLyricPath();
        }
        // Errors while creating the folder are only printed. If the folder is still missing, file
        // creation fails inside the try below, and that path returns an empty string.
        try {
            File sddir = new File(path);
            if (!sddir.exists())
                sddir.mkdirs();
        } catch (Exception ep) {
            ep.printStackTrace();
        }
        // The extension is whatever FileUtil.getExtension finds in the URL, with "lrc" used when
        // it finds none.
        String extension = FileUtil.getExtension(lrcPath);
        if (TextUtil.isEmpty(extension)) {
            extension = "lrc";
        }
        final String storeFileName = new StringBuilder(String.valueOf(fileName))
                .append('.').append(extension).toString();
        final File file = new File(new StringBuilder(String.valueOf(path)).append(File.separator)
                .append(storeFileName).toString());
        // A title or artist containing path segments that resolve outside the folder is refused
        // with an empty result before any file is created.
        if (!isInsideFolder(path, file)) {
            return "";
        }
        // An existing file with the same name is returned as is, so each title and artist pair is
        // downloaded at most once into a given folder.
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        DefaultHttpClient httpClient = HttpHelper.createHttpClient();
        try {
            HttpGet get = new HttpGet(lrcPath.trim());

            HttpResponse httpResponse = httpClient.execute(get);

            HttpEntity httpEntity = httpResponse.getEntity();
            file.createNewFile();

            InputStream instream = httpEntity.getContent();

            int i = 0;
            boolean isCancel = false;
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // Copies one byte at a time until read returns -1. The nested finally blocks
                    // close the file stream and then the response stream, even when writing fails.
                    while ((i = instream.read()) != -1) {
                        fos.write(i);
                    }
                } finally {
                    fos.close();
                }
            } finally {
                instream.close();
            }

            if (isCancel) {
                if (file.exists()) {
                    file.delete();
                }
                return "";
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure in the request or the copy deletes the partly written file, so a later
            // call does not pick it up through the exists check above.
            if (file.exists()) {
                file.delete();
            }
            return "";
        } finally {
            // Runs on every path and releases the connection manager of the client created for
            // this one download.
            httpClient.getConnectionManager().shutdown();
        }
    }

}
