// Stands in for the maker's amberutils library (not served by any registry): file and storage sizes.
package com.renrafen.amberutils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FileUtils {

    /**
     * Size in bytes of a file, or of every file under a folder; 0 when the path does not exist.
     */
    public static long getFileOrFilesSize(String path) {
        return path == null ? 0 : sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    public static boolean isFileOrFilesExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Free bytes of the external storage.
     */
    public static long getSDAvailableSize(Context context) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }

    /**
     * Total bytes of the external storage.
     */
    public static long getSDTotalSize(Context context) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getTotalBytes();
    }
}
