/*
 * Writes debug-level log lines under one fixed tag; the two-argument form puts the detail on a new
 * line.
 */
package com.renrafen.launcher.lib.protocol.base;

import android.util.Log;

/**
 * 皮肤库的日志输出
 */
public class Debug {
    private static final String TAG = "LauncherSkin";

    public static void showLog(String msg) {
        Log.d(TAG, msg);
    }

    public static void showLog(String msg, String detail) {
        Log.d(TAG, msg + "\n" + detail);
    }
}
