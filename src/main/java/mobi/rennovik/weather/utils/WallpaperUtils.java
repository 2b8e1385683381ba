package mobi.rennovik.weather.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The user's static wallpaper and its cached copy in the app's internal storage, which the live
 * wallpaper draws behind the weather.
 */
public class WallpaperUtils {
    private static final String TAG = "WallpaperUtils";
    private static final String CACHE_FILE_NAME = "default_wallpaper.png";

    /**
     * The current static wallpaper as a bitmap, or null when a live wallpaper is active, none is
     * set, or it cannot be read.
     */
    public static Bitmap getDefaultWallpaper(Context context) {
        WallpaperManager wm = WallpaperManager.getInstance(context);
        if (wm.getWallpaperInfo() != null) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ParcelFileDescriptor pfd = wm.getWallpaperFile(WallpaperManager.FLAG_SYSTEM);
                if (pfd == null) {
                    return null;
                }
                InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
            Drawable drawable = wm.peekDrawable();
            return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        } catch (IOException | RuntimeException e) {
            // Reading the wallpaper needs a storage permission from API 27.
            Log.d(TAG, "getDefaultWallpaper: " + e);
            return null;
        }
    }

    public static void saveBitmapInternalStorage(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Written to a temporary file first, so a reader never sees half a picture.
        File tmp = new File(context.getFilesDir(), CACHE_FILE_NAME + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            out = null;
            if (!tmp.renameTo(getCacheFile(context))) {
                Log.d(TAG, "saveBitmapInternalStorage: rename failed");
            }
        } catch (IOException e) {
            Log.d(TAG, "saveBitmapInternalStorage: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The cached copy, or null when there is none.
     */
    public static Bitmap getCacheWallpaper(Context context) {
        File file = getCacheFile(context);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * True when no cached copy exists.
     */
    public static boolean isNull(Context context) {
        return !getCacheFile(context).exists();
    }

    public static void clearCacheWallpaper(Context context) {
        getCacheFile(context).delete();
    }

    private static File getCacheFile(Context context) {
        return new File(context.getFilesDir(), CACHE_FILE_NAME);
    }
}
