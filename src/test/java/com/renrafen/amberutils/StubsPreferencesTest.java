package com.renrafen.amberutils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StubsPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void openCountSavedByTheStoreIsWhatEveryCountGetterReads() {
        LockerPreferences prefs = new LockerPreferences(context);
        prefs.saveLwpOpenCount();
        new LockerPreferences(context).saveLwpOpenCount();
        assertEquals(2, prefs.getOpenCount());
        assertEquals(2, prefs.readLwpOpenCount());
        assertEquals(2, LwpPreference.getLwpStoreShowCount(context));
    }

    @Test
    public void firstOpenAndActiveRecordsReadWhatWasSaved() {
        LockerPreferences prefs = new LockerPreferences(context);
        assertTrue(prefs.getFirstOpenAppStatus());
        long before = System.currentTimeMillis();
        prefs.saveFirstOpenAppStatus();
        assertFalse(prefs.getFirstOpenAppStatus());
        assertTrue(prefs.readLockerFirstOpenTime() >= before);

        // Each milestone flag is its own once-only record.
        prefs.saveActive10MFlg();
        prefs.saveActive30DFlg();
        assertTrue(prefs.readActive10MFlg());
        assertTrue(prefs.readActive30DFlg());
        assertFalse(prefs.readActive1HFlg());
        assertFalse(prefs.readActive14DFlg());

        // The daily active event: a time saved now is not a new day, 0 (never sent) is.
        assertTrue(DateUtils.isNewDay(prefs.getLastSendActiveEventTime()));
        prefs.updateLastSendActiveEventTime();
        prefs.addActiveDayCode();
        prefs.addActiveDayCode();
        assertFalse(ToolUtils.isNewDay(prefs.getLastSendActiveEventTime()));
        assertTrue(DateUtils.isNewDay(System.currentTimeMillis() - 2 * 86400000L));
        assertEquals(2, prefs.getActiveDayCode());
    }

    @Test
    public void itemClickKeepsTheDownloadEventForThePackageReceiver() {
        assertNull(LwpPreference.getEventNameByInstallPkgName(context, "a.b"));
        LwpStatistics.sendItemClickEvent(context, "a.b", 0, 3, "lwp_item_click", "lwp_download");
        assertEquals("pkg_name&a.b#position&1#open_count&3#pkg_name_and_position&a.b_1#eventName&lwp_download",
                LwpPreference.getEventNameByInstallPkgName(context, "a.b"));
        assertNull(LwpPreference.getEventNameByInstallPkgName(context, "c.d"));
    }

    @Test
    public void storeRecordsReadWhatWasSaved() {
        LwpPreference prefs = new LwpPreference(context);
        assertFalse(prefs.getCommentStatus());
        prefs.saveCommentStatus(true);
        prefs.saveLastDialogShow(1234L);
        prefs.saveDialogShowCount(3);
        LwpPreference again = new LwpPreference(context);
        assertTrue(again.getCommentStatus());
        assertEquals(1234L, again.getLastDialogShow());
        assertEquals(3, again.getDialogShowCount());

        // The A/B group is picked once and kept.
        String group = prefs.getUserStatus();
        assertTrue(group.equals("A") || group.equals("B"));
        assertEquals(group, again.getUserStatus());

        assertFalse(LwpPreference.getApplySuccessStatus(context));
        LwpPreference.setApplySuccessStatus(context, true);
        assertTrue(LwpPreference.getApplySuccessStatus(context));

        assertEquals(0, LwpPreference.getWallpaperUsedTime(context));
        LwpPreference.setWallpaperUsedTime(context);
        assertTrue(LwpPreference.getWallpaperUsedTime(context) > 0);

        assertFalse(LwpPreference.hasSendFbChannelEvent(context));
        LwpPreference.saveHasSendFbChannelEvent(context);
        assertTrue(LwpPreference.hasSendFbChannelEvent(context));

        assertEquals("com.renrafen.launcher", LwpPreference.getLauncherFlowPkgName(context));
    }
}
