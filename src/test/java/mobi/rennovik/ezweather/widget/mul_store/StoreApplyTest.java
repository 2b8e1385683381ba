package mobi.rennovik.ezweather.widget.mul_store;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.LockerPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import mobi.rennovik.ezweather.lwp.commonlib.activity.LwpStoreActivity;
import mobi.rennovik.ezweather.widget.mul_store.activity.ApplySuccessActivityForAd;
import mobi.rennovik.ezweather.widget.mul_store.activity.DownloadActivity;
import mobi.rennovik.ezweather.widget.mul_store.launcherflow.LauncherDownActivity;
import mobi.rennovik.ezweather.widget.mul_store.utils.StorePreference;
import store.StoreServer;

import static mobi.rennovik.ezweather.widget.mul_store.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreApplyTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void laterOpen() {
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        new LockerPreferences(app).saveLwpOpenCount();
    }

    @Test
    public void headerButtonAppliesAndTheSuccessScreensFollow() throws Exception {
        StoreServer server = StoreTestSupport.startServer();
        try {
            LwpStoreActivity store = Robolectric.buildActivity(LwpStoreActivity.class).setup().get();
            store.findViewById(R.id.skin_confirm).performClick();
            ShadowActivity.IntentForResult chooser = shadowOf(store).getNextStartedActivityForResult();
            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
            StoreTestSupport.useOwnWallpaper();
            shadowOf(store).receiveResult(chooser.intent, Activity.RESULT_OK, null);
            assertEquals(View.GONE, store.findViewById(R.id.skin_confirm).getVisibility());
            Intent success = shadowOf(store).getNextStartedActivity();
            assertEquals(ApplySuccessActivityForAd.class.getName(), success.getComponent().getClassName());

            // First show: the bar runs out, then the launcher offer follows (LAUNCHER_SKIN is "lwp").
            final ApplySuccessActivityForAd first = Robolectric.buildActivity(ApplySuccessActivityForAd.class, success).setup().get();
            waitFor(() -> shadowOf(first).peekNextStartedActivity() != null && StorePreference.getTopWidgetData(app).contains("Clock Widget"));
            assertEquals(app.getString(R.string.apply_success), ((TextView) first.findViewById(R.id.tv_apply_state)).getText().toString());
            Intent offer = shadowOf(first).getNextStartedActivity();
            assertEquals(LauncherDownActivity.class.getName(), offer.getComponent().getClassName());
            // Without the launcher its store page opens.
            LauncherDownActivity launcherDown = Robolectric.buildActivity(LauncherDownActivity.class, offer).setup().get();
            launcherDown.findViewById(R.id.launcher_down_btn).performClick();
            assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("com.renrafen.launcher"));

            // Later shows promote the stored top widgets one by one.
            final ApplySuccessActivityForAd second = Robolectric.buildActivity(ApplySuccessActivityForAd.class, success).setup().get();
            waitFor(() -> second.findViewById(R.id.ll_feature_layout).getVisibility() == View.VISIBLE);
            assertEquals("Clock Widget", ((TextView) second.findViewById(R.id.text_title)).getText().toString());
            assertTrue(StorePreference.getHaveShowWidgetId(app).contains("msgId:101,"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void downloadCountOpensTheInstalledListWhoseTapOpensTheChooser() {
        LwpStoreActivity store = Robolectric.buildActivity(LwpStoreActivity.class).setup().get();
        assertEquals("1", ((TextView) store.findViewById(R.id.download_tv)).getText().toString());
        store.findViewById(R.id.download_layout).performClick();
        Intent open = shadowOf(store).getNextStartedActivity();
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, open).setup().get();
        ListView list = download.findViewById(android.R.id.list);
        assertEquals(app.getString(R.string.app_name), list.getAdapter().getItem(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER,
                shadowOf(download).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void installedLauncherIsOfferedBesideTheHomeScreen() {
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.renrafen.launcher";
        launcher.applicationInfo = new ApplicationInfo();
        launcher.applicationInfo.packageName = launcher.packageName;
        launcher.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(launcher);

        LwpStoreActivity store = Robolectric.buildActivity(LwpStoreActivity.class).setup().get();
        store.findViewById(R.id.skin_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_launcher).performClick();
        Intent skin = shadowOf(app).getNextStartedActivity();
        assertEquals("com.renrafen.launcher.action.CHANGE_SKIN", skin.getAction());
        assertEquals(app.getPackageName(), skin.getStringExtra("launcher_skin_pkg_extra"));

        LauncherDownActivity launcherDown = Robolectric.buildActivity(LauncherDownActivity.class).setup().get();
        launcherDown.findViewById(R.id.launcher_down_btn).performClick();
        assertNotNull(shadowOf(app).getNextStartedActivity().getComponent());
    }
}
