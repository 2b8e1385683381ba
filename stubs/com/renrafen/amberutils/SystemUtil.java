// Stands in for the maker's amberutils library (not served by any registry): running apps.
package com.renrafen.amberutils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public class SystemUtil {

    /**
     * The package's uid, or -1 when it is not installed.
     */
    public static int getPackageUid(Context context, String pkgName) {
        try {
            return context.getPackageManager().getApplicationInfo(pkgName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * True when one of the running tasks has an activity of the package at its base or top.
     */
    public static boolean isAppRunning(Context context, String pkgName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if ((task.baseActivity != null && pkgName.equals(task.baseActivity.getPackageName()))
                        || (task.topActivity != null && pkgName.equals(task.topActivity.getPackageName()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when a running process belongs to the uid.
     */
    public static boolean isProcessRunning(Context context, int uid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.uid == uid) {
                    return true;
                }
            }
        }
        return false;
    }
}
