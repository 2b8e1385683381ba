/*
 * Robolectric tests for the filter settings fragment, hosted in a bare FragmentActivity and driven
 * by clicks, seekbar changes and EventBus events. The overlay permission request and its return
 * event decide whether the filter switch starts the service, and every service intent the fragment
 * sends is read back from the shadow application. Slider and notification changes are checked in
 * the saved preferences, and the countdown text is checked to show for a positive pause time and
 * hide for -1.
 */
package com.renrafen.blurayfilterlib;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.renrafen.blurayfilterlib.event.BlurayPauseTimeEvent;
import com.renrafen.blurayfilterlib.event.FloatPermissionBackEvent;
import com.renrafen.blurayfilterlib.fragment.BlurayToolsFragment;
import com.renrafen.blurayfilterlib.service.ScreenDimmerService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlurayToolsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private View page;

    @Before
    public void setUp() {
        // The fragment is added with commitNow so its views exist before setUp looks them up.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new BlurayToolsFragment()).commitNow();
        // The root view is kept, and later lookups go through it.
        page = activity.findViewById(R.id.bluray_filter_switch).getRootView();
    }

    @After
    public void tearDown() {
        // Drives the activity through pause, stop and destroy so the fragment is torn down before
        // the next test.
        controller.pause().stop().destroy();
    }

    private Switch filterSwitch() {
        return page.findViewById(R.id.bluray_filter_switch);
    }

    @Test
    public void switchAsksForOverlayPermissionThenStartsFilter() {
        // The overlay permission is not granted here, so the click opens the permission screen
        // with request code 1001 and starts no service.
        filterSwitch().performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(1001, request.requestCode);
        assertFalse(filterSwitch().isChecked());
        assertEquals(null, shadowOf(app).getNextStartedService());

        // Coming back without the permission changes nothing; with it the filter starts.
        EventBus.getDefault().post(new FloatPermissionBackEvent());
        assertEquals(null, shadowOf(app).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        EventBus.getDefault().post(new FloatPermissionBackEvent());
        assertTrue(filterSwitch().isChecked());
        assertEquals(ScreenDimmerService.ACTION_START, shadowOf(app).getNextStartedService().getAction());

        // With the filter on, a second click sends stop.
        filterSwitch().performClick();
        assertEquals(ScreenDimmerService.ACTION_STOP, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void slidersAndNotificationSwitchAreSavedAndSent() {
        ((SeekBar) page.findViewById(R.id.bluray_blue_seekbar)).setProgress(80);
        ((SeekBar) page.findViewById(R.id.bluray_light_seekbar)).setProgress(30);
        // Progress changes are saved to preferences at once, before any other action.
        assertEquals(80, BlurayPreference.getBlueNumber(app));
        assertEquals(30, BlurayPreference.getLightNumber(app));

        // The notification switch starts on; one click saves off and tells the service to drop its
        // notification.
        page.findViewById(R.id.bluray_notify_switch).performClick();
        assertFalse(BlurayPreference.getNotificationOpenStatus(app));
        assertEquals(ScreenDimmerService.NOTIFICATION_STOP, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void countdownShowsUntilItEnds() {
        TextView time = page.findViewById(R.id.bluray_pause_time);
        // A positive time shows the countdown with that number in its text; -1 hides it.
        EventBus.getDefault().post(new BlurayPauseTimeEvent(42));
        assertEquals(View.VISIBLE, time.getVisibility());
        assertTrue(time.getText().toString().contains("42"));
        EventBus.getDefault().post(new BlurayPauseTimeEvent(-1));
        assertEquals(View.GONE, time.getVisibility());
    }
}
