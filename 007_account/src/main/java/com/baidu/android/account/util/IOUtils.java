/*
 * Manages a folder tree on external storage: one root with pictures, logs and temp subfolders. The
 * getters create a folder on demand, and the clear methods empty it. All paths are fixed when the
 * class loads, from the external storage root at that moment. clearDir removes files but keeps
 * folders, while deleteFile removes a whole tree and reports whether every delete succeeded.
 */
package com.baidu.android.account.util;

import android.os.Environment;

import java.io.File;

public final class IOUtils {

    private static final File EBPAY_EXT_DIR = new File(Environment.getExternalStorageDirectory() + "/Baidu/Wallet/Ebpay/");

    public static final File EXT_DIR_FOR_PICTURES = new File(EBPAY_EXT_DIR, "/pictures/");
    public static final File EXT_DIR_FOR_LOG = new File(EBPAY_EXT_DIR, "/logs/");
    public static final File EXT_DIR_FOR_TEMP = new File(EBPAY_EXT_DIR, "/temp/");

    private IOUtils() {

    }

    /**
     * True only for MEDIA_MOUNTED; read-only or removed storage gives false.
     */
    public static boolean isSDCardExists() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static File getExternalDir() {
        // mkdirs also creates missing parent folders. Its result is not checked, so the returned
        // File may still not exist.
        if (!EBPAY_EXT_DIR.exists()) {
            EBPAY_EXT_DIR.mkdirs();
        }

        return EBPAY_EXT_DIR;
    }

    public static void clearExternalFiles() {
        clearDir(EBPAY_EXT_DIR);
    }

    public static File getExternalDirForPictures() {
        if (!EXT_DIR_FOR_PICTURES.exists()) {
            EXT_DIR_FOR_PICTURES.mkdirs();
        }

        return EXT_DIR_FOR_PICTURES;
    }

    public static void clearPictureDir() {
        clearDir(EXT_DIR_FOR_PICTURES);
    }

    public static File getExternalDirForLogs() {
        if (!EXT_DIR_FOR_LOG.exists()) {
            EXT_DIR_FOR_LOG.mkdirs();
        }

        return EXT_DIR_FOR_LOG;
    }

    public static File getExternalDirForTemp() {
        if (!EXT_DIR_FOR_TEMP.exists()) {
            EXT_DIR_FOR_TEMP.mkdirs();
        }

        return EXT_DIR_FOR_TEMP;
    }

    /**
     * Unlike the other clear methods, this one logs any exception instead of passing it to the
     * caller.
     */
    public static void clearTempDir() {
        try {
            clearDir(EXT_DIR_FOR_TEMP);
        } catch (Exception e) {
            LogUtil.e("PaySdk", "clearTempDir", e);
        }
    }

    public static void clearLogDir() {
        clearDir(EXT_DIR_FOR_LOG);
    }

    /**
     * Recursively deletes every file below dir but leaves dir and all its subfolders in place. It
     * does nothing if dir is not a directory or its listing returns null.
     */
    public static void clearDir(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    clearDir(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Deletes the children before the folder itself, because a non-empty directory cannot be
     * deleted. Returns false if the file did not exist or if any delete failed. The &= keeps the
     * loop going after a failure, so one stuck file does not stop the rest from being removed.
     */
    public static boolean deleteFile(File file) {
        boolean result = true;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File f : files) {
                    result &= deleteFile(f);
                }
                result &= file.delete();
            } else {
                result &= file.delete();
            }
        } else {
            result = false;
        }

        return result;
    }

}
