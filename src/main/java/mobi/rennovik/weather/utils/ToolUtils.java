package mobi.rennovik.weather.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import mobi.rennovik.ezweather.lwp.commonlib.utils.LwpUtils;
import mobi.rennovik.weather.wallpaper.MyLiveWallpaperService;

public class ToolUtils {
    /**
     * The request code SetWallPaperActivity and ChoseWallPaperActivity check in onActivityResult.
     */
    private static final int REQUEST_SET_LIVE_WALLPAPER = 2101;

    /**
     * Opens the system preview of MyLiveWallpaperService, or the live wallpaper list where that
     * preview is missing.
     */
    public static void setLiveWallpaper(Context context, Activity activity) {
        try {
            activity.startActivityForResult(LwpUtils.chooserIntent(new ComponentName(context, MyLiveWallpaperService.class)), REQUEST_SET_LIVE_WALLPAPER);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), REQUEST_SET_LIVE_WALLPAPER);
        }
    }

    public static boolean wallpaperIsUsed(Context context) {
        return MyLiveWallpaperService.isWallpaperUsed(context);
    }
}
