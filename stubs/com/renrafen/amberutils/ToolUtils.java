// Stands in for the maker's amberutils library (not served by any registry): package, screen and
// device look-ups, the store link and the live-wallpaper chooser.
package com.renrafen.amberutils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.renrafen.launcher.lib.protocol.skin.Utilities;

import java.util.List;
import java.util.Locale;

import mobi.rennovik.ezweather.lwp.commonlib.activity.LwpStoreActivity;
import mobi.rennovik.ezweather.lwp.commonlib.utils.LwpUtils;
import mobi.rennovik.ezweather.lwplib.wallpaper.BaseWallpaper;
import mobi.rennovik.weather.wallpaper.MyLiveWallpaperService;

public class ToolUtils {

    public static boolean isAppExist(Context context, String pkgName) {
        return !TextUtils.isEmpty(pkgName) && Utilities.isAppEnabled(context, pkgName);
    }

    /**
     * The package's ApplicationInfo with its meta-data (an empty bundle when it declares none), or
     * null when the package is not installed.
     */
    public static ApplicationInfo getMetaDataApplicationInfo(Context context, String pkgName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                info.metaData = new Bundle();
            }
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMetaDataByKey(Context context, String pkgName, String key) {
        ApplicationInfo info = getMetaDataApplicationInfo(context, pkgName);
        if (info == null) {
            return null;
        }
        Object value = info.metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static List<PackageInfo> getAllPackageInfo(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    /**
     * This app's PackageInfo, or null.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getApplicationName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getSdkVersion() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getCountryName() {
        return Locale.getDefault().getDisplayCountry();
    }

    public static int dip2px(Context context, float dp) {
        return Utilities.pxFromDp(dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Status bar height in pixels, from the system's dimension.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the system shows an on-screen navigation bar.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static boolean isNewDay(long lastTime) {
        return DateUtils.isNewDay(lastTime);
    }

    public static boolean wallpaperUsed(Context context) {
        return MyLiveWallpaperService.isWallpaperUsed(context);
    }

    /**
     * Opens the package's store page. The store link has no content field, so content is not
     * sent.
     */
    public static void downloadAppByPackageName(Context context, String pkgName, String campaign, String content) {
        Utilities.downloadAppByPackageName(context, pkgName, campaign);
    }

    /**
     * Opens the system live-wallpaper preview of this app's wallpaper, the same one
     * LwpUtils.launchWallpaperChooserOld opens; the result comes back to the fragment with
     * request code SET_WALL_PAPER_SUCCESS_CODE.
     */
    public static void launchWallpaperChooserOld(Fragment fragment) {
        fragment.startActivityForResult(LwpUtils.chooserIntent(new ComponentName(fragment.getContext(), BaseWallpaper.class)),
                LwpStoreActivity.SET_WALL_PAPER_SUCCESS_CODE);
    }
}
