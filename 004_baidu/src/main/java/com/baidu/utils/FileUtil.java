package com.baidu.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** File and folder helpers of the music SDK. */
public final class FileUtil {

    private FileUtil() {
    }

    /** Makes the folder if it is missing; true when it is a usable folder. */
    public static boolean checkDir(String path) {
        if (TextUtil.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.isDirectory() && dir.canWrite();
    }

    public static long getDirLength(String path) {
        if (TextUtil.isEmpty(path)) {
            return 0;
        }
        File[] files = new File(path).listFiles();
        long length = 0;
        if (files != null) {
            for (File f : files) {
                length += f.isDirectory() ? getDirLength(f.getPath()) : f.length();
            }
        }
        return length;
    }

    /** Deletes the least recently changed files of the folder until size bytes are freed; the count deleted. */
    public static int removeOldFiles(String path, long size) {
        File[] files = TextUtil.isEmpty(path) ? null : new File(path).listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int count = 0;
        long freed = 0;
        for (File f : files) {
            if (freed >= size) {
                break;
            }
            if (f.isFile()) {
                long length = f.length();
                if (f.delete()) {
                    freed += length;
                    count++;
                }
            }
        }
        return count;
    }

    public static void clearDir(String path) {
        File[] files = TextUtil.isEmpty(path) ? null : new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    clearDir(f.getPath());
                }
                f.delete();
            }
        }
    }

    public static boolean deleteFile(String path) {
        return !TextUtil.isEmpty(path) && new File(path).delete();
    }

    /** Writes the stream to the file and closes it; the path, or null when nothing was written. */
    public static String writeToFile(InputStream in, String path) {
        if (in == null || TextUtil.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return path;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    /** The extension of the last path segment, without the dot ("" if none); a query is ignored. */
    public static String getExtension(String path) {
        if (TextUtil.isEmpty(path)) {
            return "";
        }
        int end = path.indexOf('?');
        String name = end >= 0 ? path.substring(0, end) : path;
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** Replaces the characters that a file name may not hold with '_'. */
    public static String filterFileName(String name) {
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
    }

    /** Deletes the "<file>.<suffix>" companion of each file of the list, not the file; the list may be null. */
    public static void clearFiles(ArrayList<String> files, String suffix) {
        if (files == null) {
            return;
        }
        for (String path : files) {
            if (!TextUtil.isEmpty(path)) {
                new File(path + "." + suffix).delete();
            }
        }
    }

    /** Deletes the files of the folder whose names end with the suffix. */
    public static void clearFiles(String dir, String suffix) {
        File[] files = TextUtil.isEmpty(dir) ? null : new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(suffix)) {
                    f.delete();
                }
            }
        }
    }

    public static boolean checkPathInSDcard(String path) {
        if (TextUtil.isEmpty(path)) {
            return false;
        }
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new File(path).getAbsolutePath().startsWith(sd);
    }

    public static boolean checkSDCardHasEnoughSpace(long size) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return fs.getAvailableBytes() > size;
    }

    public static void copyfile(File from, File to) {
        try {
            writeToFile(new FileInputStream(from), to.getPath());
        } catch (IOException e) {
            LogUtil.e("FileUtil", "copyfile " + from + ": " + e);
        }
    }
}
