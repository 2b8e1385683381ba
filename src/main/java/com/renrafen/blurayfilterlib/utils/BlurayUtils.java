/*
 * Overlay permission check: API levels below M always pass; from M on, Settings.canDrawOverlays
 * for the given context decides.
 */
package com.renrafen.blurayfilterlib.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class BlurayUtils {

    //悬浮窗权限，6.0以下安装时已授予
    public static boolean canDrawOverlayViews(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }
}
