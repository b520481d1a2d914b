package com.alnedex.core.utils;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Works around TransactionTooLargeException: a screen's big saved state (whole feed lists) is
 * not put into the saved instance Bundle. The Bundle only gets a marker for the key; the state
 * itself is flattened to bytes at once, kept in memory for this process and written to a state
 * file in the background, so it also survives the process being killed. clearStateFile drops
 * them all (on exit).
 */
public class IssueTransactionTooLargeException {

    private static final String MARKER_PREFIX = "ittle_state_";
    private static final String STATE_DIR = "instance_state";
    private static final Map<String, byte[]> MEMORY = new HashMap<String, byte[]>();

    /**
     * Saves state under key: marker into outState, bytes into memory now and into the state
     * file on a background thread.
     */
    public static void onSaveInstanceStateAsync(Bundle outState, String key, Parcelable state) {
        if (outState == null || key == null || state == null) {
            return;
        }
        Parcel parcel = Parcel.obtain();
        final byte[] bytes;
        try {
            parcel.writeString(state.getClass().getName());
            state.writeToParcel(parcel, 0);
            bytes = parcel.marshall();
        } finally {
            parcel.recycle();
        }
        synchronized (MEMORY) {
            MEMORY.put(key, bytes);
        }
        outState.putBoolean(MARKER_PREFIX + key, true);
        final File file = stateFile(key);
        if (file != null) {
            ObjectSaveUtils.asyncTask(new Runnable() {
                @Override
                public void run() {
                    writeBytes(file, bytes);
                }
            });
        }
    }

    /**
     * The state saved under key for this Bundle, or null when there is none.
     */
    public static Object onRestoreInstanceState(Bundle savedInstanceState, String key) {
        if (savedInstanceState == null || key == null
                || !savedInstanceState.getBoolean(MARKER_PREFIX + key, false)) {
            return null;
        }
        byte[] bytes;
        synchronized (MEMORY) {
            bytes = MEMORY.get(key);
        }
        if (bytes == null) {
            bytes = readBytes(stateFile(key));
        }
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            String className = parcel.readString();
            Class<?> cls = Class.forName(className, true, IssueTransactionTooLargeException.class.getClassLoader());
            // The state classes are often private nested classes: their CREATOR is read directly.
            Field field = cls.getField("CREATOR");
            field.setAccessible(true);
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) field.get(null);
            return creator.createFromParcel(parcel);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Drops every saved state, in memory and on disk.
     */
    public static void clearStateFile() {
        synchronized (MEMORY) {
            MEMORY.clear();
        }
        File dir = stateDir();
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static File stateFile(String key) {
        File dir = stateDir();
        if (dir == null) {
            return null;
        }
        return new File(dir, MD5Util.getMD5(key));
    }

    private static File stateDir() {
        Application app = currentApplication();
        if (app == null) {
            return null;
        }
        File dir = new File(app.getCacheDir(), STATE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The running Application; this class is called without a Context.
     */
    private static Application currentApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Application) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeBytes(File file, byte[] bytes) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static byte[] readBytes(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
