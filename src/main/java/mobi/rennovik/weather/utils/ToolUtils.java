/*
 * Thin entry points for the weather live wallpaper: one starts the intent LwpUtils.chooserIntent
 * builds for MyLiveWallpaperService and waits for a result, the other asks that service whether it
 * is the active wallpaper.
 */
package mobi.rennovik.weather.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;

import mobi.rennovik.ezweather.lwp.commonlib.utils.LwpUtils;
import mobi.rennovik.weather.wallpaper.MyLiveWallpaperService;

public class ToolUtils {
    /**
     * The request code SetWallPaperActivity and ChoseWallPaperActivity check in onActivityResult.
     */
    public static final int REQUEST_SET_LIVE_WALLPAPER = 2101;

    /**
     * Opens the system preview of MyLiveWallpaperService.
     */
    public static void setLiveWallpaper(Context context, Activity activity) {
        // The result returns to the given activity's onActivityResult under
        // REQUEST_SET_LIVE_WALLPAPER; context is used only to build the component name.
        activity.startActivityForResult(LwpUtils.chooserIntent(new ComponentName(context, MyLiveWallpaperService.class)), REQUEST_SET_LIVE_WALLPAPER);
    }

    public static boolean wallpaperIsUsed(Context context) {
        return MyLiveWallpaperService.isWallpaperUsed(context);
    }
}
