/*
 * Helpers for a launcher skin: converting dp to pixels, checking whether an installed package is
 * enabled, opening an app's store page with a referrer string, and mapping a component or package
 * name to an integer type code. The methods are static and share no state. The download path
 * starts with the public wrapper, which fixes the source tag and ad unit, and passes them to the
 * private builder that launches the store intent. The type lookup reads the name lists held in
 * AppType and returns the code of the first list that matches.
 */
package com.renrafen.launcher.lib.protocol.skin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

public class Utilities {
    /**
     * Rounds the float dp-to-px result to the nearest int; for example 10 dp at a density of 2.0
     * gives 20 px.
     */
    public static int pxFromDp(float size, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                size, metrics));
    }


    /**
     * Returns false both when the package is not installed (NameNotFoundException) and when it is
     * installed but disabled.
     */
    private static boolean isAppEnabled(PackageManager pm, String pkgName, int flags) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkgName, flags);
            return info != null && info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Uses the context's PackageManager with MATCH_DEFAULT_ONLY as the flags.
     */
    public static boolean isAppEnabled(Context context, String pkgName) {
        return isAppEnabled(context.getPackageManager(), pkgName, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * Fixes the source to "LAUNCHER_SKIN", passes the calling app's own package name as the ad
     * unit and leaves content and campaign id empty.
     */
    public static void downloadAppByPackageName(Context context, String pkg, String campaign) {
        Utilities.downloadApp(context, pkg, "LAUNCHER_SKIN", campaign, null, null, context.getPackageName());
    }

    /**
     * Tries a market: URI first. If starting that activity throws, for example when no app handles
     * the scheme, it retries with the https store page. If that also fails, it only shows a short
     * "Error" toast. FLAG_ACTIVITY_NEW_TASK is set because the context may not be an Activity.
     */
    static private void downloadApp(Context context, String pkg, String source, String campaign,
                                    String content, String campaignId, String adUnit) {
        // The = and & inside the value are URL-encoded as %3D and %26 so they stay part of the
        // referrer. Null parts become empty; source "LAUNCHER_SKIN" with campaign "c1" gives
        // "&referrer=utm_source%3DLAUNCHER_SKIN%26utm_campaign%3Dc1".
        String referrer = "&referrer"
                + "=utm_source%3D"
                + (source == null ? "" : source)
                + "%26utm_campaign%3D"
                + (campaign == null ? "" : campaign);
        // Appends three more fields, each preceded by "<>" and not encoded. Nulls leave a field
        // empty, so content and campaign id null with ad unit "p" gives "<><><>p".
        referrer += "<>"
                + (content == null ? "" : content)
                + "<>"
                + (campaignId == null ? "" : campaignId)
                + "<>" + (adUnit == null ? "" : adUnit);

        try {

            Uri uri = Uri.parse("market://details?id=" + pkg + referrer);
            Log.d("Utils", "------uri---- market://details?id=" + pkg + referrer);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                String uri = "https://play.google.com/store/apps/details?id=" + pkg + referrer;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Class names are checked first, then package names; -1 when nothing matches.
    public static int readTypeFromComponent(ComponentName componentName, String pkgName) {
        // When a component is given, its package name replaces the pkgName argument, so that
        // argument is used only when componentName is null.
        String className = null;
        if (componentName != null) {
            className = componentName.getClassName();
            pkgName = componentName.getPackageName();
        }
        if (className != null) {
            // These suffix checks run before any list lookup and return codes 201 to 205. A class
            // ending in one of these suffixes never reaches the lists.
            if (className.endsWith("LauncherStoreActivity")) {
                return 201;
            } else if (className.endsWith("amber.launcher.WallpaperPickerActivity")) {
                return 202;
            } else if (className.endsWith("com.renrafen.launcher.flashlight.activity.FlashlightActivity")) {
                return 205;
            } else if (className.endsWith("com.renrafen.launcher.weather.activity.WeatherActivity")) {
                return 203;
            } else if (className.endsWith("com.renrafen.launcher.news.NewsActivity")) {
                return 204;
            }
            // List lookups use exact equality and run in a fixed order, so a class that appears in
            // two lists gets the code of the earlier list; a match in classesDial returns 101.
            for (String nameC : AppType.classesDial) {
                if (nameC.equals(className)) {
                    return 101;
                }
            }
            for (String nameC : AppType.classesContact) {
                if (nameC.equals(className)) {
                    return 102;
                }
            }
            for (String nameC : AppType.classesMms) {
                if (nameC.equals(className)) {
                    return 103;
                }
            }
            for (String nameC : AppType.classesBrowser) {
                if (nameC.equals(className)) {
                    return 104;
                }
            }
            for (String nameC : AppType.classesSysSetting) {
                if (nameC.equals(className)) {
                    return 105;
                }
            }

            for (String nameC : AppType.classesCalender) {
                if (nameC.equals(className)) {
                    return 106;
                }
            }

            for (String nameC : AppType.classesCalculator) {
                if (nameC.equals(className)) {
                    return 107;
                }
            }

            for (String nameC : AppType.classesCamera) {
                if (nameC.equals(className)) {
                    return 108;
                }
            }

            for (String nameC : AppType.classesDeskClock) {
                if (nameC.equals(className)) {
                    return 109;
                }
            }

            for (String nameC : AppType.classesGallery) {
                if (nameC.equals(className)) {
                    return 110;
                }
            }

            for (String nameC : AppType.classesEmail) {
                if (nameC.equals(className)) {
                    return 111;
                }
            }
        }
        // Reached when there is no component or its class matched no list. A null pkgName never
        // equals a list entry, so that case falls through to -1.
        for (String nameC : AppType.pkgsDial) {
            if (nameC.equals(pkgName)) {
                return 101;
            }
        }
        for (String nameC : AppType.pkgsContact) {
            if (nameC.equals(pkgName)) {
                return 102;
            }
        }
        for (String nameC : AppType.pkgsMms) {
            if (nameC.equals(pkgName)) {
                return 103;
            }
        }
        for (String nameC : AppType.pkgsBrowser) {
            if (nameC.equals(pkgName)) {
                return 104;
            }
        }
        for (String nameC : AppType.pkgsSysSetting) {
            if (nameC.equals(pkgName)) {
                return 105;
            }
        }
        for (String nameC : AppType.pkgsCalender) {
            if (nameC.equals(pkgName)) {
                return 106;
            }
        }

        for (String nameC : AppType.pkgsCalculator) {
            if (nameC.equals(pkgName)) {
                return 107;
            }
        }

        for (String nameC : AppType.pkgsCamera) {
            if (nameC.equals(pkgName)) {
                return 108;
            }
        }

        for (String nameC : AppType.pkgsDeskClock) {
            if (nameC.equals(pkgName)) {
                return 109;
            }
        }

        for (String nameC : AppType.pkgsGallery) {
            if (nameC.equals(pkgName)) {
                return 110;
            }
        }

        for (String nameC : AppType.pkgsEmail) {
            if (nameC.equals(pkgName)) {
                return 111;
            }
        }
        return -1;
    }
}
