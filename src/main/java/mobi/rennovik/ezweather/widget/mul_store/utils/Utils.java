/*
 * Small helpers for the store: app presence and dp conversion pass straight to ToolUtils, while
 * the wallpaper check and the list of installed live wallpapers query the platform's
 * WallpaperManager and PackageManager.
 */
package mobi.rennovik.ezweather.widget.mul_store.utils;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import com.renrafen.amberutils.ToolUtils;

import mobi.rennovik.ezweather.lwp.commonlib.broadcastreceiver.PackageReceiver;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    public static boolean isAppExist(Context context, String pkgName) {
        return ToolUtils.isAppExist(context, pkgName);
    }

    /**
     * True when the live wallpaper in use belongs to pkgName.
     */
    public static boolean isWallpaperUsed(Context context, String pkgName) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        // getWallpaperInfo is null while a static wallpaper is in use, which makes the answer
        // false for every package.
        return info != null && info.getPackageName().equals(pkgName);
    }

    /**
     * The installed apps whose IS_AMBER_LWP meta-data is true, this one included.
     */
    public static List<ApplicationInfo> getInstalledLwpApps(Context context) {
        List<ApplicationInfo> lwpApps = new ArrayList<>();
        // GET_META_DATA is required for metaData to be filled; without it every entry's metaData
        // is null and the list comes back empty.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            // Bundle.getBoolean returns false when the key is missing or holds no boolean, so
            // those apps are skipped.
            if (info.metaData != null && info.metaData.getBoolean(PackageReceiver.LWP_METADATA_KEY)) {
                lwpApps.add(info);
            }
        }
        return lwpApps;
    }

    public static int getInstalledLwpCount(Context context) {
        // Builds the full list on every call, so it costs one scan of all installed applications.
        return getInstalledLwpApps(context).size();
    }

    public static int dip2px(Context context, float dp) {
        return ToolUtils.dip2px(context, dp);
    }
}
