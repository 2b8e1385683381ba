/*
 * Static helpers over one private SharedPreferences file that hold the filter's on/off flag, the
 * notification flag, the blue and dim levels, two timestamps and a service status string. Each
 * getter supplies a default while its key is absent: filter off, notification on, blue 50, dim 0.
 * Setters use apply(), which updates the in-memory values at once and writes to disk in the
 * background, so a read right after a set already sees the new value. No method clamps the levels
 * to 0–100.
 */
package com.renrafen.blurayfilterlib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 蓝光过滤的状态与数值
 */
public class BlurayPreference {

    private static final String NAME = "bluray_preference";

    private static final String BLUE_OPEN_STATUS = "blue_open_status";
    private static final String NOTIFICATION_OPEN_STATUS = "notification_open_status";
    private static final String BLUE_NUMBER = "blue_number";
    private static final String LIGHT_NUMBER = "light_number";
    private static final String LAST_START_TIME = "last_start_time";
    private static final String LAST_SCREEN_ON_TIME = "last_screen_on_time";
    private static final String SERVICE_STATUS = "screen_dimmer_service_status";

    /**
     * Context.getSharedPreferences returns the same instance for the same name, so fetching it on
     * every call is cheap and all methods share one store.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBlueOpenStatus(Context context) {
        return sp(context).getBoolean(BLUE_OPEN_STATUS, false);
    }

    public static void setBlueOpenStatus(Context context, boolean open) {
        sp(context).edit().putBoolean(BLUE_OPEN_STATUS, open).apply();
    }

    public static boolean getNotificationOpenStatus(Context context) {
        return sp(context).getBoolean(NOTIFICATION_OPEN_STATUS, true);
    }

    public static void setNotificationOpenStatus(Context context, boolean open) {
        sp(context).edit().putBoolean(NOTIFICATION_OPEN_STATUS, open).apply();
    }

    //蓝光强度 0-100
    public static int getBlueNumber(Context context) {
        // Until setBlueNumber first runs, the level reads as 50, the middle of the range.
        return sp(context).getInt(BLUE_NUMBER, 50);
    }

    public static void setBlueNumber(Context context, int number) {
        sp(context).edit().putInt(BLUE_NUMBER, number).apply();
    }

    //调暗程度 0-100
    public static int getLightNumber(Context context) {
        return sp(context).getInt(LIGHT_NUMBER, 0);
    }

    public static void setLightNumber(Context context, int number) {
        sp(context).edit().putInt(LIGHT_NUMBER, number).apply();
    }

    public static void setLastStartTime(Context context) {
        // Stores wall-clock milliseconds at the moment of the call; the caller cannot pass a time.
        sp(context).edit().putLong(LAST_START_TIME, System.currentTimeMillis()).apply();
    }

    public static void setLastScreenOnTime(Context context) {
        sp(context).edit().putLong(LAST_SCREEN_ON_TIME, System.currentTimeMillis()).apply();
    }

    public static void setScreenDimmerServiceStatus(Context context, String status) {
        // The string is stored as given; putString with null acts as removing the key.
        sp(context).edit().putString(SERVICE_STATUS, status).apply();
    }
}
