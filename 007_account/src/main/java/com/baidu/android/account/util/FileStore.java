/*
 * Persists a short history of users as one Java-serialized ArrayList of HistroyUser in the app's
 * private file storage. saveUser deletes the old file, sorts the given list by timesap and writes
 * at most its first three entries. loadUser reads that list back, and clearData deletes the file.
 * All three use the same fixed file name, so a save replaces the whole history rather than merging
 * with it.
 */
package com.baidu.android.account.util;

import android.content.Context;

import com.baidu.android.account.model.HistroyUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("unchecked")
public class FileStore {

    /**
     * Created by getInstance on its first call and reused after that; it holds no user data
     * itself, only the file name below.
     */
    private static FileStore fileStore = null;

    public static FileStore getInstance() {
        if (fileStore == null) {
            fileStore = new FileStore();
        }
        return fileStore;
    }

    private File file;

    /**
     * Name of the private file in the app's files directory. saveUser, loadUser and clearData all
     * use it, so changing it leaves any history already written unreachable.
     */
    private final String store_user = "account_user2.4.1";

    /**
     * Orders users by timesap from largest to smallest and returns 0 for equal values, so
     * Collections.sort, which is stable, keeps such users in their given order.
     */
    private static class ParamComparator implements Comparator<HistroyUser> {
        public int compare(HistroyUser param1, HistroyUser param2) {
            if (param1.timesap > param2.timesap) {
                return -1;
            } else {
                return param1.timesap < param2.timesap ? 1 : 0; // newer entries first
            }
        }
    }
    
    public void saveUser(List<HistroyUser> data, Context context) {
        if (data == null) {
            return;
        }
        if (context == null) {
            return;
        }
        // The old file is deleted first, so if the write below fails the history ends up empty
        // rather than stale.
        clearData(context);
        ArrayList<HistroyUser> saveList = new ArrayList<HistroyUser>();
        // Sorts the caller's own list in place, so the caller sees the new order afterwards.
        Collections.sort(data, new ParamComparator());
        for (int i = 0; i < data.size(); i++) {
            saveList.add(data.get(i));
            // Stops once three entries are kept: given five users, only the three with the largest
            // timesap are written.
            if (saveList.size() > 2) {
                break;
            }
        }
        FileOutputStream outPutStream = null;
        ObjectOutputStream objectOutStream = null;
        try {
            // MODE_PRIVATE overwrites any existing file; open and write errors are swallowed, so
            // the caller cannot tell whether the save succeeded.
            outPutStream = openFileOutStream(store_user, context);
            objectOutStream = new ObjectOutputStream(outPutStream);
            objectOutStream.writeObject(saveList);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (outPutStream != null) {
                try {
                    outPutStream.close();
                    outPutStream = null;
                } catch (IOException e) {
                    outPutStream = null;
                }
            }
            if (objectOutStream != null) {
                try {
                    objectOutStream.close();
                    objectOutStream = null;
                } catch (IOException e) {
                    objectOutStream = null;
                }
            }
        }
    }

    /**
     * Returns the saved list, or null when the context is null, no file exists or reading fails.
     * On a missing file, a corrupt stream, an unknown class or any non-IO exception, the file is
     * also deleted so the next load starts clean. A plain IOException keeps the file and returns
     * whatever was read, which is null if readObject did not finish.
     */
    public List<HistroyUser> loadUser(Context context) {
        if (context == null) {
            return null;
        }
        ArrayList<HistroyUser> data = null;
        ObjectInputStream stream = null;
        FileInputStream inputStream = null;
        try {
            inputStream = openFileInputStream(store_user, context);
            if (inputStream == null) {
                return null;
            }
            stream = new ObjectInputStream(inputStream);
            // Unchecked cast: the file is expected to hold the ArrayList that saveUser wrote.
            data = (ArrayList<HistroyUser>) stream.readObject();
            if (data != null && data.size() > 0) {
                HistroyUser mHistroyUser = data.get(0);
            }
        } catch (FileNotFoundException e) {
            data = null;
            clearData(context);
        } catch (StreamCorruptedException e) {
            data = null;
            clearData(context);
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
            data = null;
            clearData(context);
        } catch (Exception e) {
            data = null;
            clearData(context);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    stream = null;
                } catch (IOException e) {
                    stream = null;
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return data;
    }

    public void clearData(Context context) {
        context.deleteFile(store_user);
    }

    private FileInputStream openFileInputStream(String filename, Context context)
            throws FileNotFoundException {
        return context.openFileInput(filename);
    }

    private FileOutputStream openFileOutStream(String filename, Context context)
            throws FileNotFoundException {
        return context.openFileOutput(filename, Context.MODE_PRIVATE);
    }

}
