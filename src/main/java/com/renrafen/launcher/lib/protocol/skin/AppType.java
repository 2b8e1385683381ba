/*
 * Holds, for eleven common app kinds, a public array of activity class names and a separate array
 * of package names, covering stock Android and Google builds. The arrays are plain data with no
 * logic. Being public static final, the references are fixed, but any caller can overwrite
 * elements, and every later reader sees the change. The class and package arrays of one kind are
 * not aligned by index, and their lengths differ, for example three dial classes against two dial
 * packages.
 */
package com.renrafen.launcher.lib.protocol.skin;

/**
 * 系统常用应用的启动类名与包名 (Android 原生与 Google 版本),
 * 由 {@link Utilities#readTypeFromComponent} 按顺序比对
 */
public class AppType {
    /**
     * The third class is in the com.android.contacts package, which pkgsDial does not list but
     * pkgsContact does.
     */
    public static final String[] classesDial = {
            "com.android.dialer.DialtactsActivity",
            "com.android.dialer.main.impl.MainActivity",
            "com.android.contacts.activities.DialtactsActivity",
    };
    public static final String[] pkgsDial = {
            "com.android.dialer",
            "com.google.android.dialer",
    };

    public static final String[] classesContact = {
            "com.android.contacts.activities.PeopleActivity",
            "com.android.contacts.DialtactsContactsEntryActivity",
    };
    public static final String[] pkgsContact = {
            "com.android.contacts",
            "com.google.android.contacts",
    };

    public static final String[] classesMms = {
            "com.android.mms.ui.ConversationList",
            "com.android.messaging.ui.conversationlist.ConversationListActivity",
    };
    /**
     * Three packages against two classes; com.google.android.apps.messaging has no class listed.
     */
    public static final String[] pkgsMms = {
            "com.android.mms",
            "com.android.messaging",
            "com.google.android.apps.messaging",
    };

    /**
     * The second class name's prefix differs from both package names in pkgsBrowser.
     */
    public static final String[] classesBrowser = {
            "com.android.browser.BrowserActivity",
            "com.google.android.apps.chrome.Main",
    };
    public static final String[] pkgsBrowser = {
            "com.android.browser",
            "com.android.chrome",
    };

    public static final String[] classesSysSetting = {
            "com.android.settings.Settings",
    };
    public static final String[] pkgsSysSetting = {
            "com.android.settings",
    };

    public static final String[] classesCalender = {
            "com.android.calendar.AllInOneActivity",
            "com.android.calendar.LaunchActivity",
    };
    public static final String[] pkgsCalender = {
            "com.android.calendar",
            "com.google.android.calendar",
    };

    public static final String[] classesCalculator = {
            "com.android.calculator2.Calculator",
    };
    public static final String[] pkgsCalculator = {
            "com.android.calculator2",
            "com.google.android.calculator",
    };

    public static final String[] classesCamera = {
            "com.android.camera.Camera",
            "com.android.camera.CameraActivity",
            "com.android.camera.CameraLauncher",
    };
    /**
     * The com.android.camera2 and Google camera packages have no matching class prefix in
     * classesCamera.
     */
    public static final String[] pkgsCamera = {
            "com.android.camera",
            "com.android.camera2",
            "com.google.android.GoogleCamera",
    };

    public static final String[] classesDeskClock = {
            "com.android.deskclock.DeskClock",
    };
    public static final String[] pkgsDeskClock = {
            "com.android.deskclock",
            "com.google.android.deskclock",
    };

    public static final String[] classesGallery = {
            "com.android.gallery3d.app.GalleryActivity",
            "com.android.gallery3d.app.Gallery",
    };
    /**
     * The photos package has no class in classesGallery.
     */
    public static final String[] pkgsGallery = {
            "com.android.gallery3d",
            "com.google.android.apps.photos",
    };

    public static final String[] classesEmail = {
            "com.android.email.activity.Welcome",
            "com.google.android.gm.ConversationListActivityGmail",
    };
    public static final String[] pkgsEmail = {
            "com.android.email",
            "com.google.android.gm",
    };
}
