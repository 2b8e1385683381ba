/*
 * Runs the wallpaper store screens under Robolectric against a local stub server. StoreServer
 * serves files from stubs/store on the port of the configured store base URL, and waitFor awaits
 * requests made on background threads by alternating real sleeps with main-looper time. Most tests
 * call laterOpen first, because a first open plays the guide and holds the list back;
 * firstStoreOpenPlaysTheGuideThenOpensTheChooser covers that case on its own. Every opened store
 * is tracked so that tearDown can destroy it and take it off the EventBus, and tearDown also stops
 * the server. The tests follow the paths from the store list, header button, download count,
 * splash screen and notifications to the activities each one starts.
 */
package mobi.rennovik.ezweather.widget.mul_store;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renrafen.amberstore.R;
import com.renrafen.amberutils.LockerPreferences;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobi.rennovik.ezweather.lwp.commonlib.activity.LwpStoreActivity;
import mobi.rennovik.ezweather.lwp.commonlib.activity.SplashActivity;
import mobi.rennovik.ezweather.lwplib.wallpaper.BaseWallpaper;
import mobi.rennovik.ezweather.widget.mul_store.activity.ApplySuccessActivityForAd;
import mobi.rennovik.ezweather.widget.mul_store.activity.DownloadActivity;
import mobi.rennovik.ezweather.widget.mul_store.data.DataParse;
import mobi.rennovik.ezweather.widget.mul_store.launcherflow.LauncherDownActivity;
import mobi.rennovik.ezweather.widget.mul_store.utils.StorePreference;
import store.StoreServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    /**
     * The application shared by all tests; permissions, preferences and packages set on it apply
     * to every activity a test opens.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller made by open(Intent); tearDown destroys each one unless a test has removed
     * it first.
     */
    private final List<ActivityController<LwpStoreActivity>> stores = new ArrayList<>();
    /**
     * Stays null in tests that never start the server, which is why tearDown checks it before
     * stopping.
     */
    private StoreServer server;

    private void grantStorage() {
        // Grants both storage permissions on the application; the store tests do this before
        // opening a store.
        shadowOf(app).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Main looper and real time run together (requests run on threads) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds, which means up to 5 s of sleep and 10 s of looper time before the
        // final assertion fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more after the loop, so a timeout fails here with an
        // assertion error instead of passing unnoticed.
        assertTrue(condition.getAsBoolean());
    }

    /** Storage granted and the first open counted: the store opens as it does later (a first open holds the list back). */
    private void laterOpen() {
        grantStorage();
        new LockerPreferences(app).saveLwpOpenCount();
    }

    /** Stops the server and closes the stores, which leave the EventBus only when destroyed. */
    @After
    public void tearDown() {
        if (server != null) server.stop();
        for (ActivityController<LwpStoreActivity> store : stores) store.pause().stop().destroy();
    }

    private void startServer() throws Exception {
        // The port comes from store_base_url, so the activity's requests reach this server with
        // the URL unchanged; serverDownShowsTheErrorText never starts it, which takes the error
        // path.
        server = new StoreServer(new File("stubs/store"), URI.create(app.getString(R.string.store_base_url)).getPort());
        server.start();
    }

    private ActivityController<LwpStoreActivity> open(Intent intent) {
        // setup() brings the activity to resumed, and the controller is recorded so that tearDown
        // can destroy it.
        ActivityController<LwpStoreActivity> store = Robolectric.buildActivity(LwpStoreActivity.class, intent).setup();
        stores.add(store);
        return store;
    }

    private LwpStoreActivity open() {
        // A null intent opens the store with no extras.
        return open(null).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesUntilNoMoreAndATapOpensTheItemsStorePage() throws Exception {
        laterOpen();
        startServer();
        RecyclerView list = open().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 22); // header, 20 wallpapers, loading row
        // Scrolling to the loading row at 21 asks for the next page. 27 rows means the header, 25
        // wallpapers and the loading row, so the second page held 5.
        list.scrollToPosition(21);
        waitFor(() -> list.getAdapter().getItemCount() == 27);
        // Row 26 is the loading row again; once a further request finds nothing, its text changes
        // to no_more.
        list.scrollToPosition(26);
        waitFor(() -> list.findViewHolderForAdapterPosition(26) != null && app.getString(R.string.no_more).equals(
                ((TextView) list.findViewHolderForAdapterPosition(26).itemView.findViewById(R.id.text_loading)).getText().toString()));
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Position 1 is the first wallpaper after the header, and the store page it opens must
        // carry that item's package.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("mobi.rennovik.lwp.aurora"));
    }

    @Test
    public void serverDownShowsTheErrorText() throws Exception {
        laterOpen();
        View error = open().findViewById(R.id.load_error_text);
        // No server is started, so the first load fails and the error text is shown.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void offlineShowsRetryWhichLoadsOnceOnline() throws Exception {
        laterOpen();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // The connected network is kept so that it can be restored later in this test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Making a disconnected Wi-Fi network the active one leaves the device offline for the
        // store.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        LwpStoreActivity store = open();
        View offline = store.findViewById(R.id.layout_net_work);
        // Retrying while still offline leaves the offline layout shown.
        store.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.VISIBLE, offline.getVisibility());
        // The server starts only after the device is back online; the next retry hides the offline
        // layout and loads the first page of 22 rows.
        shadowOf(cm).setActiveNetworkInfo(online);
        startServer();
        store.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.GONE, offline.getVisibility());
        RecyclerView list = store.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 22);
    }

    @Test
    public void aPageIsCutToTheCountAndUnreadableIsNull() {
        String page = "{\"themes\":[{\"real_package_name\":\"a\"},{},{\"real_package_name\":\"c\"}]}";
        // The page has three themes, one without a package name. A count of 2 cuts the list to two
        // items, a count of 0 keeps all three, and text that is not JSON gives null rather than an
        // empty list.
        assertEquals(2, new DataParse(page, 1).getWidgetItemList(app, 2, false).size());
        assertEquals(3, new DataParse(page, 1).getWidgetItemList(app, 0, false).size());
        assertNull(new DataParse("<html>busy</html>", 1).getWidgetItemList(app, 20, false));
    }

    @Test
    public void headerButtonAppliesAndTheSuccessScreensFollow() throws Exception {
        laterOpen();
        startServer();
        LwpStoreActivity store = open();
        // The header button starts the live-wallpaper chooser for a result. The test sets the
        // wallpaper on WallpaperManager itself before delivering RESULT_OK, standing in for the
        // user's choice.
        store.findViewById(R.id.skin_confirm).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        // Granted so that setWallpaperComponent below can be called.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, BaseWallpaper.class));
        shadowOf(store).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // Once this app's wallpaper is set, the header button is hidden and the success screen is
        // started.
        assertEquals(View.GONE, store.findViewById(R.id.skin_confirm).getVisibility());
        Intent success = shadowOf(store).getNextStartedActivity();

        // First show: the launcher offer follows (LAUNCHER_SKIN is "lwp"); a later one promotes the kept top widget.
        ApplySuccessActivityForAd first = Robolectric.buildActivity(ApplySuccessActivityForAd.class, success).setup().get();
        // The first success screen both starts the launcher offer and saves top widget data naming
        // the clock widget; the test waits until both have happened.
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null && StorePreference.getTopWidgetData(app).contains("Clock"));
        assertEquals(app.getString(R.string.apply_success), text(first, R.id.tv_apply_state));
        Intent offer = shadowOf(first).getNextStartedActivity();
        // The offer's download button opens a store page for the launcher package.
        Robolectric.buildActivity(LauncherDownActivity.class, offer).setup().get().findViewById(R.id.launcher_down_btn).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("com.renrafen.launcher"));
        // The same success intent again, now as a later show, promotes the kept top widget titled
        // Clock Widget.
        ApplySuccessActivityForAd second = Robolectric.buildActivity(ApplySuccessActivityForAd.class, success).setup().get();
        waitFor(() -> second.findViewById(R.id.ll_feature_layout).getVisibility() == View.VISIBLE);
        assertEquals("Clock Widget", text(second, R.id.text_title));
    }

    @Test
    public void downloadCountOpensTheInstalledListWhoseWallpaperOnceSetOpensTheSuccessScreen() {
        laterOpen();
        LwpStoreActivity store = open();
        // The count shows 1, and the list it opens has this app's name as its first item.
        assertEquals("1", text(store, R.id.download_tv));
        store.findViewById(R.id.download_layout).performClick();
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        ListView list = download.findViewById(android.R.id.list);
        assertEquals(app.getString(R.string.app_name), list.getAdapter().getItem(0));
        // Clicking the first row starts the live-wallpaper chooser; a cancel starts nothing, and a
        // second click starts the chooser again.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent chooser = shadowOf(download).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        // Back from the chooser without setting it: nothing follows.
        shadowOf(download).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(download).getNextStartedActivity());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(download).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        // The component is read from the chooser's extra, so the wallpaper set is the one the
        // download list asked for.
        WallpaperManager.getInstance(app).setWallpaperComponent(chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        shadowOf(download).receiveResult(chooser, Activity.RESULT_OK, null);
        Intent success = shadowOf(download).getNextStartedActivity();
        assertEquals(ApplySuccessActivityForAd.class.getName(), success.getComponent().getClassName());
        // fromType marks the download list as the source for the success screen; 0 is only the
        // fallback used if the extra were missing.
        assertEquals(ApplySuccessActivityForAd.TYPE_FROM_DOWNLOAD, success.getIntExtra("fromType", 0));
    }

    @Test
    public void installedLauncherIsOfferedBesideTheHomeScreen() {
        laterOpen();
        // Once the launcher package is registered, the header button opens a dialog that offers
        // the launcher beside the home screen.
        shadowOf(app.getPackageManager()).addPackage("com.renrafen.launcher");
        open().findViewById(R.id.skin_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_launcher).performClick();
        // Picking the launcher sends its change-skin action instead of opening the chooser; with
        // the launcher installed, the offer screen's button sends the same action rather than a
        // download page.
        assertEquals("com.renrafen.launcher.action.CHANGE_SKIN", shadowOf(app).getNextStartedActivity().getAction());
        Robolectric.buildActivity(LauncherDownActivity.class).setup().get().findViewById(R.id.launcher_down_btn).performClick();
        assertEquals("com.renrafen.launcher.action.CHANGE_SKIN", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void firstOpenSetsDefaultsAndLaterOpensForwardTheNotification() {
        // No storage grant and no open count here: as the first open, the splash forwards to the
        // store, sets a remote config default and finishes itself.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(LwpStoreActivity.class.getName(), next.getComponent().getClassName());
        // Remote config values come back as strings, so the default is compared with "true".
        assertEquals("true", FirebaseRemoteConfig.getInstance().getString("lwp_show_full_screen_ad"));
        assertTrue(first.isFinishing());

        Intent fromNotification = new Intent(app, SplashActivity.class)
                .putExtra("notification_setting", "notification_setting").putExtra("push_setting", "push_setting");
        // A later open with both extras forwards only notification_setting; push_setting is not
        // copied onto the store intent.
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class, fromNotification).setup().get();
        next = shadowOf(later).getNextStartedActivity();
        assertEquals(LwpStoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("notification_setting", next.getStringExtra("notification_setting"));
        assertFalse(next.hasExtra("push_setting"));
    }

    @Test
    public void firstStoreOpenPlaysTheGuideThenOpensTheChooser() throws Exception {
        // Storage is granted but no open count is saved, so this is a first open and the guide
        // animation plays.
        grantStorage();
        LwpStoreActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.first_lottie_view).getVisibility());
        // The chooser is started only after the guide, not on open, so the test waits for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LwpStoreActivity.SET_WALL_PAPER_SUCCESS_CODE, chooser.requestCode);
        // The chooser is preset to this app's wallpaper service, and the opening loader is already
        // gone by then.
        assertEquals(new ComponentName(app, BaseWallpaper.class), chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_open_loading_layout).getVisibility());

        // The list waits on the bus for the guide's end; closing the store takes it off.
        RecyclerView.Adapter<?> list = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        assertTrue(EventBus.getDefault().isRegistered(list));
        // Removed from the tracked list so that tearDown does not destroy the same controller a
        // second time.
        stores.remove(0).pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(list));
    }

    @Test
    public void secondStoreOpenAsksForACommentOnTheFirstBackPress() throws Exception {
        laterOpen();
        LwpStoreActivity activity = open();
        // The back press is tried only after the open-loading layout is gone.
        waitFor(() -> activity.findViewById(R.id.ll_open_loading_layout).getVisibility() == View.GONE);
        // On a later open the first back press shows the comment dialog and keeps the activity;
        // once that dialog is dismissed, the next back press finishes the activity.
        activity.onBackPressed();
        Dialog comment = ShadowDialog.getLatestDialog();
        assertTrue(comment.isShowing());
        assertFalse(activity.isFinishing());
        comment.dismiss();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBlueLightNotificationShowsTheToolsPage() {
        grantStorage();
        Intent push = new Intent(app, LwpStoreActivity.class).putExtra("push_setting", "push_setting");
        LwpStoreActivity opened = open(push).get();
        // The push_setting extra selects page 1. It does so both when the store is created with
        // the extra and when the extra arrives through onNewIntent on a running store that opened
        // on page 0.
        assertEquals(1, ((ViewPager) opened.findViewById(R.id.store_view_pager)).getCurrentItem());
        ActivityController<LwpStoreActivity> running = open(null);
        assertEquals(0, ((ViewPager) running.get().findViewById(R.id.store_view_pager)).getCurrentItem());
        running.newIntent(push);
        assertEquals(1, ((ViewPager) running.get().findViewById(R.id.store_view_pager)).getCurrentItem());
    }
}
