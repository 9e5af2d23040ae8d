package com.alvilin.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static file, directory and storage-space helpers. Write helpers answer false and space helpers
 * answer 0 on any failure, so callers check the return value.
 */
public final class FileUtils {

    /** Remembers the Last-Modified header of each internal cache file, by file name. */
    private static final String LAST_MODIFIED_PREFS = "last_modified";

    /** Anything below this is "out of space" for the app's internal files. */
    private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean deleteFile(String path) {
        return !StringUtil.isEmpty(path) && deleteFile(new File(path));
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static void mkdirs(String path) {
        new File(path).mkdirs();
    }

    public static File createFile(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Copies the whole stream and closes both ends.
     */
    public static boolean copyStream(InputStream in, OutputStream out) {
        boolean result = false;
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return result;
    }

    public static boolean writeStreamToFile(InputStream in, File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return copyStream(in, new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(in);
            return false;
        }
    }

    public static boolean writeStringToFile(String content, File file) {
        try {
            return writeStreamToFile(new java.io.ByteArrayInputStream(content.getBytes("UTF-8")), file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes an internal file (Context.openFileOutput) and remembers its Last-Modified header;
     * a null lastModified forgets an older one.
     */
    public static boolean writeInternalFile(Context context, String name, String content,
            String lastModified) {
        boolean result = writeFile(context, name, content, Context.MODE_PRIVATE);
        if (result) {
            SharedPreferences.Editor editor = context.getSharedPreferences(LAST_MODIFIED_PREFS,
                    Context.MODE_PRIVATE).edit();
            if (StringUtil.isEmpty(lastModified)) {
                editor.remove(name);
            } else {
                editor.putString(name, lastModified);
            }
            editor.commit();
        }
        return result;
    }

    /**
     * The Last-Modified header saved with an internal file, or null.
     */
    public static String getLastModified(Context context, String name) {
        if (!context.getFileStreamPath(name).exists()) {
            return null;
        }
        return context.getSharedPreferences(LAST_MODIFIED_PREFS, Context.MODE_PRIVATE)
                .getString(name, null);
    }

    public static boolean writeFile(Context context, String name, String content, int mode) {
        if (content == null) {
            return false;
        }
        try {
            return copyStream(new java.io.ByteArrayInputStream(content.getBytes("UTF-8")),
                    context.openFileOutput(name, mode));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The key of a cached download is its Last-Modified header; it is kept as the file's own
     * modification time, which is what the next If-Modified-Since is built from.
     */
    public static boolean saveCacheKey(File cacheFile, String key) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz",
                    Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return cacheFile.setLastModified(format.parse(key).getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * A named cache directory: on external storage when it is mounted, else internal.
     */
    public static File getCacheDir(Context context, String name) {
        File dir = isSdcardMounted() ? getExternalCacheDir(context, name) : null;
        return dir != null ? dir : getFallbackCacheDir(context, name);
    }

    public static File getExternalCacheDir(Context context, String name) {
        File root = context.getExternalCacheDir();
        return root == null ? null : new File(root, name);
    }

    public static File getFallbackCacheDir(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    public static File getExternalDirectory(Context context, String type) {
        return context.getExternalFilesDir(type);
    }

    public static File getEpgCacheFile(Context context) {
        File dir = new File(context.getCacheDir(), "epg");
        dir.mkdirs();
        return dir;
    }

    /**
     * The folders searched for custom channel lists: the external storage root and the
     * removable disks mounted beside it.
     */
    public static List<String> getCustomChannelDirs() {
        List<String> dirs = new ArrayList<String>();
        dirs.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        for (String mountRoot : new String[] { "/mnt/usb", "/storage" }) {
            File[] disks = new File(mountRoot).listFiles();
            if (disks != null) {
                for (File disk : disks) {
                    if (disk.isDirectory() && disk.canRead()) {
                        dirs.add(disk.getAbsolutePath());
                    }
                }
            }
        }
        return dirs;
    }

    public static boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Bytes free for the app on the volume holding the path. */
    public static long getAvailableSpace(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getAvailableSpace(File file) {
        return file == null ? 0 : getAvailableSpace(file.getAbsolutePath());
    }

    public static long getTotalSpace(String path) {
        try {
            return new StatFs(path).getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getSdCardTotalSize() {
        return isSdcardMounted()
                ? getTotalSpace(Environment.getExternalStorageDirectory().getAbsolutePath()) : 0;
    }

    public static boolean hasSpaceOnSdcard(long size) {
        return isSdcardMounted()
                && getAvailableSpace(Environment.getExternalStorageDirectory()) > size;
    }

    public static boolean hasSpaceInternal(Context context, long size) {
        return getAvailableSpace(context.getFilesDir()) > size;
    }

    /** Room for size bytes in the internal files, above the app's minimum free space. */
    public static boolean hasEnoughSpace(Context context, int size) {
        return hasSpaceInternal(context, size + MIN_FREE_SPACE);
    }

    public static boolean isOutOfSpace(Context context) {
        return !hasSpaceInternal(context, MIN_FREE_SPACE);
    }

    /** The app's memory class in MB, the budget the memory caches are cut from. */
    public static int getStorageMb(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();
    }

    public static long getDirectorySize(File dir) {
        long size = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getDirectorySize(file) : file.length();
            }
        }
        return size;
    }

    /** The file's size in MB. */
    public static float getFileSize(String path) {
        if (StringUtil.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        long bytes = file.isDirectory() ? getDirectorySize(file) : file.length();
        return bytes / 1024f / 1024f;
    }

    public static int sizeOf(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
    }
}
