package mobi.rennovik.ezweather.widget.mul_store.utils;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import com.renrafen.amberutils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    /** Meta-data the maker's live-wallpaper apps carry with the value true. */
    private static final String META_IS_AMBER_LWP = "IS_AMBER_LWP";

    public static boolean isAppExist(Context context, String pkgName) {
        return ToolUtils.isAppExist(context, pkgName);
    }

    /**
     * True when the live wallpaper in use belongs to pkgName.
     */
    public static boolean isWallpaperUsed(Context context, String pkgName) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && info.getPackageName().equals(pkgName);
    }

    /**
     * The installed apps whose IS_AMBER_LWP meta-data is true, this one included.
     */
    public static List<ApplicationInfo> getInstalledLwpApps(Context context) {
        List<ApplicationInfo> lwpApps = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (info.metaData != null && info.metaData.getBoolean(META_IS_AMBER_LWP)) {
                lwpApps.add(info);
            }
        }
        return lwpApps;
    }

    public static int getInstalledLwpCount(Context context) {
        return getInstalledLwpApps(context).size();
    }

    public static int dip2px(Context context, float dp) {
        return ToolUtils.dip2px(context, dp);
    }
}
