// Stands in for the maker's amberutils library (not served by any registry): the store's own
// records (comment prompt, A/B group, apply success, first use, install events, launcher flow).
package com.renrafen.amberutils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class LwpPreference {

    private static final String PREF_NAME = "amber_lwp_preferences";
    private static final String KEY_COMMENT_STATUS = "comment_status";
    private static final String KEY_LAST_DIALOG_SHOW = "comment_last_dialog_show";
    private static final String KEY_DIALOG_SHOW_COUNT = "comment_dialog_show_count";
    private static final String KEY_USER_STATUS = "ab_user_status";
    private static final String KEY_APPLY_SUCCESS = "apply_success_status";
    private static final String KEY_WALLPAPER_USED_TIME = "wallpaper_used_time";
    private static final String KEY_FB_CHANNEL_EVENT = "has_send_fb_channel_event";
    private static final String KEY_INSTALL_EVENT_PREFIX = "install_event_";
    private static final String DEFAULT_LAUNCHER_PKG = "com.renrafen.launcher";

    private final SharedPreferences sp;

    public LwpPreference(Context context) {
        sp = prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getCommentStatus() {
        return sp.getBoolean(KEY_COMMENT_STATUS, false);
    }

    public void saveCommentStatus(boolean status) {
        sp.edit().putBoolean(KEY_COMMENT_STATUS, status).apply();
    }

    public long getLastDialogShow() {
        return sp.getLong(KEY_LAST_DIALOG_SHOW, 0);
    }

    public void saveLastDialogShow(long time) {
        sp.edit().putLong(KEY_LAST_DIALOG_SHOW, time).apply();
    }

    public int getDialogShowCount() {
        return sp.getInt(KEY_DIALOG_SHOW_COUNT, 0);
    }

    public void saveDialogShowCount(int count) {
        sp.edit().putInt(KEY_DIALOG_SHOW_COUNT, count).apply();
    }

    /**
     * The user's A/B group, "A" or "B", picked at random on first read and kept from then on.
     */
    public String getUserStatus() {
        String status = sp.getString(KEY_USER_STATUS, null);
        if (status == null) {
            status = new Random().nextBoolean() ? "A" : "B";
            sp.edit().putString(KEY_USER_STATUS, status).apply();
        }
        return status;
    }

    public static boolean getApplySuccessStatus(Context context) {
        return prefs(context).getBoolean(KEY_APPLY_SUCCESS, false);
    }

    public static void setApplySuccessStatus(Context context, boolean status) {
        prefs(context).edit().putBoolean(KEY_APPLY_SUCCESS, status).apply();
    }

    /**
     * When this wallpaper was first in use; 0 until setWallpaperUsedTime records it.
     */
    public static long getWallpaperUsedTime(Context context) {
        return prefs(context).getLong(KEY_WALLPAPER_USED_TIME, 0);
    }

    public static void setWallpaperUsedTime(Context context) {
        prefs(context).edit().putLong(KEY_WALLPAPER_USED_TIME, System.currentTimeMillis()).apply();
    }

    public static boolean hasSendFbChannelEvent(Context context) {
        return prefs(context).getBoolean(KEY_FB_CHANNEL_EVENT, false);
    }

    public static void saveHasSendFbChannelEvent(Context context) {
        prefs(context).edit().putBoolean(KEY_FB_CHANNEL_EVENT, true).apply();
    }

    /**
     * Keeps the event string to send once the given package is installed.
     */
    public static void put2GpPkgName(Context context, String pkgName, String value) {
        prefs(context).edit().putString(KEY_INSTALL_EVENT_PREFIX + pkgName, value).apply();
    }

    public static String getEventNameByInstallPkgName(Context context, String pkgName) {
        return prefs(context).getString(KEY_INSTALL_EVENT_PREFIX + pkgName, null);
    }

    /**
     * The store open count, the one LockerPreferences.saveLwpOpenCount adds to.
     */
    public static int getLwpStoreShowCount(Context context) {
        return new LockerPreferences(context).readLwpOpenCount();
    }

    public static String getLauncherFlowPkgName(Context context) {
        return DEFAULT_LAUNCHER_PKG;
    }
}
