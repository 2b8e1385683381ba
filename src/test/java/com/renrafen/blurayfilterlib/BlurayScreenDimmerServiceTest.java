/*
 * Robolectric tests for the blue-light overlay service, driven by sending it action intents
 * through onStartCommand and reading back its overlays, notification count, preferences and owner
 * record. The service is created lazily and only once per test, and every test tears it down so no
 * overlay or EventBus subscription reaches the next one. Overlay views are read from the shadow
 * window manager after idling the main looper, which applies anything the service posted. The
 * tests cover start, slider events, pause from the notification switch, the install pause
 * countdown, stop, handing over to or taking over from another app, and a missing overlay
 * permission.
 */
package com.renrafen.blurayfilterlib;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.renrafen.blurayfilterlib.activity.BluraySwitchActivity;
import com.renrafen.blurayfilterlib.event.BlurayPauseTimeEvent;
import com.renrafen.blurayfilterlib.event.ServiceBlueEvent;
import com.renrafen.blurayfilterlib.event.ServiceLightEvent;
import com.renrafen.blurayfilterlib.service.ScreenDimmerService;
import com.renrafen.blurayfilterlib.utils.BluraySdConfig;
import com.renrafen.blurayfilterlib.view.BluRayView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlurayScreenDimmerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until a test first calls service(), so tearDown destroys only a service that was
     * actually built.
     */
    private ServiceController<ScreenDimmerService> controller;

    @Before
    public void setUp() {
        // Grants the overlay permission before every test, so start can add windows; the
        // permission test revokes it itself.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // Unregisters from EventBus and removes the overlays, which outlive a test otherwise.
        if (controller != null) controller.destroy();
        // Idles the main looper so removals posted during destroy run before the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScreenDimmerService service() {
        // Only create runs here; tests call onStartCommand themselves so each action runs
        // synchronously with a known start id.
        if (controller == null) controller = Robolectric.buildService(ScreenDimmerService.class).create();
        return controller.get();
    }

    private void send(String action) {
        // Flags are 0 and the start id is always 1; only the action changes what the service does.
        service().onStartCommand(new Intent(app, ScreenDimmerService.class).setAction(action), 0, 1);
    }

    private List<View> overlays() {
        // Runs posted work first, so views the service added or removed in the last call are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> overlays = new ArrayList<>();
        // Keeps only BluRayView instances from every window the shadow manager holds; tests index
        // 0 as the blue tint and 1 as the black dimmer.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof BluRayView) overlays.add(view);
        }
        return overlays;
    }

    private static int color(View view) {
        // Throws ClassCastException if the overlay's background is not a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private int notificationCount() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void startAddsTintAndDimmerAndPostsNotification() {
        // Light is set to 50 before start; blue keeps its stored default.
        BlurayPreference.setLightNumber(app, 50);
        send(ScreenDimmerService.ACTION_START);

        assertTrue(BlurayPreference.getBlueOpenStatus(app));
        assertEquals(2, overlays().size());
        // blue 50 (default) -> alpha (0.2 + 0.4 * 0.5) * 255 = 102; light 50 -> 0.8 * 0.5 * 255 = 102
        assertEquals(ColorHelper.getBlueColorInt(102), color(overlays().get(0)));
        assertEquals(ColorHelper.getBlackColorInt(102), color(overlays().get(1)));
        assertEquals(1, notificationCount());
        // Start records this app's package as the current filter owner.
        assertEquals(app.getPackageName(), BluraySdConfig.getInstance(app).getCurrentBlurayPkgName());

        // Starting again recolours the same views instead of adding more.
        send(ScreenDimmerService.ACTION_START);
        assertEquals(2, overlays().size());
    }

    @Test
    public void slidersRecolourWithTheStartFormula() {
        send(ScreenDimmerService.ACTION_START);
        EventBus.getDefault().post(new ServiceBlueEvent(100));
        EventBus.getDefault().post(new ServiceLightEvent(100));
        // Both sliders at 100 give blue alpha (0.2 + 0.4 * 1.0) * 255 = 153 and dimmer alpha 0.8 *
        // 1.0 * 255 = 204, the same formula start uses.
        assertEquals(ColorHelper.getBlueColorInt(153), color(overlays().get(0)));
        assertEquals(ColorHelper.getBlackColorInt(204), color(overlays().get(1)));
    }

    @Test
    public void notificationSwitchPausesAndStartsAgain() {
        send(ScreenDimmerService.ACTION_START);
        // The switch activity only sends an intent; Robolectric records it, and the test hands it
        // to the service as start id 2.
        Robolectric.buildActivity(BluraySwitchActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(ScreenDimmerService.ACTION_PAUSE, next.getAction());
        service().onStartCommand(next, 0, 2);

        assertFalse(BlurayPreference.getBlueOpenStatus(app));
        assertTrue(overlays().isEmpty());
        // The notification stays after a pause so the user can switch the filter back on.
        assertEquals(1, notificationCount());
        assertFalse(BluraySdConfig.getInstance(app).isOtherAppOpenBluray(app));

        Robolectric.buildActivity(BluraySwitchActivity.class).setup();
        // A second press, now that the filter is paused, asks for start instead.
        assertEquals(ScreenDimmerService.ACTION_START, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void installPauseRemovesOverlaysAndCountsDown() throws Exception {
        send(ScreenDimmerService.ACTION_START);
        TickListener listener = new TickListener();
        // The listener is registered on the default EventBus, so it must be removed in finally or
        // it would keep counting in later tests.
        EventBus.getDefault().register(listener);
        try {
            send(ScreenDimmerService.ACTION_PAUSE_FOR_APP_INSTALL);
            assertTrue(overlays().isEmpty());
            // Waits up to three seconds of real time for two countdown ticks; a timeout returns
            // false and fails the test.
            assertTrue(listener.ticks.await(3, TimeUnit.SECONDS));
            // A start during the countdown ends it and brings the overlays back once.
            send(ScreenDimmerService.ACTION_START);
            assertEquals(2, overlays().size());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    public static class TickListener {
        /**
         * Two ticks are enough to prove the countdown keeps running after its first event.
         */
        final CountDownLatch ticks = new CountDownLatch(2);

        @Subscribe
        public void onTick(BlurayPauseTimeEvent event) {
            ticks.countDown();
        }
    }

    @Test
    public void stopAndOtherOwnerClearStatus() {
        send(ScreenDimmerService.ACTION_START);
        send(ScreenDimmerService.ACTION_STOP);
        assertFalse(BlurayPreference.getBlueOpenStatus(app));
        assertTrue(overlays().isEmpty());

        send(ScreenDimmerService.ACTION_START);
        // This action clears the open status and removes the overlays just as stop does.
        send(ScreenDimmerService.CUSTOM_SERVICE_ACTION);
        assertFalse(BlurayPreference.getBlueOpenStatus(app));
        assertTrue(overlays().isEmpty());
        // The channel goes only once the service has left the foreground it was started in.
        assertTrue(shadowOf(service()).isForegroundStopped());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is the notification id as a string.
        assertTrue(shadowOf(nm).isChannelDeleted(String.valueOf(ScreenDimmerService.BLUE_NOTIFICATION_ID)));
    }

    @Test
    public void notificationSwitchLeavesAndReentersTheForeground() {
        service();
        // Each preference is set before its action, as the fragment's notification switch does.
        BlurayPreference.setNotificationOpenStatus(app, false);
        send(ScreenDimmerService.NOTIFICATION_STOP);
        assertTrue(shadowOf(service()).isForegroundStopped());
        BlurayPreference.setNotificationOpenStatus(app, true);
        send(ScreenDimmerService.NOTIFICATION_START);
        // Starting the notification again brings the service back into the foreground with one
        // notification.
        assertFalse(shadowOf(service()).isForegroundStopped());
        assertEquals(1, notificationCount());
    }

    @Test
    public void withoutOverlayPermissionNothingStarts() {
        // Without the permission, start leaves the status off and adds no windows.
        ShadowSettings.setCanDrawOverlays(false);
        send(ScreenDimmerService.ACTION_START);
        assertFalse(BlurayPreference.getBlueOpenStatus(app));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void startTakesOwnershipFromAnotherInstalledApp() {
        String other = "com.other.bluray";
        // Installs the other package so this app finds it, then records it as owner with the
        // filter open.
        shadowOf(app.getPackageManager()).addPackage(other);
        BluraySdConfig config = BluraySdConfig.getInstance(app);
        config.saveBlurayPkgName(other);
        config.saveBlurayStateOpen();

        // While the other app runs the filter, this service posts no notification.
        service();
        // Creating the service while the other app owns the filter posts nothing.
        assertEquals(0, notificationCount());

        send(ScreenDimmerService.ACTION_START);
        assertEquals(app.getPackageName(), config.getCurrentBlurayPkgName());
        // Taking ownership sends CUSTOM_SERVICE_ACTION to the other package's service, the same
        // action that turns a filter off.
        Intent handOver = shadowOf(app).getNextStartedService();
        assertNotNull(handOver);
        assertEquals(ScreenDimmerService.CUSTOM_SERVICE_ACTION, handOver.getAction());
        assertEquals(other, handOver.getPackage());
    }
}
