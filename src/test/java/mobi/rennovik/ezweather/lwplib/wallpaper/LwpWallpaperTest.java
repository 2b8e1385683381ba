package mobi.rennovik.ezweather.lwplib.wallpaper;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.renrafen.amberutils.LockerPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import mobi.rennovik.ezweather.lwp.commonlib.LwpHeartService;
import mobi.rennovik.ezweather.lwp.commonlib.utils.LwpUtils;
import mobi.rennovik.ezweather.lwplib.renderer.NewParallaxWallpaperRenderer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LwpWallpaperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startReportsGyroscopeStartsHeartServiceAndRunsTheSensorEngine() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        BaseWallpaper service = Robolectric.setupService(BaseWallpaper.class);
        assertTrue(logged("event gyroscope {haveGyro=false}"));
        assertEquals(LwpHeartService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        BaseWallpaper.NewParallaxEngine2 engine = (BaseWallpaper.NewParallaxEngine2) service.onCreateEngine();
        assertNull(engine.renderer);
        engine.onVisibilityChanged(true);
        assertTrue(sensors.hasListener(engine.sensorRender, accelerometer));
        engine.onVisibilityChanged(false);
        assertFalse(sensors.hasListener(engine.sensorRender));
        engine.onDestroy();
        assertNull(engine.sensorRender);
    }

    @Test
    public void gyroscopeDeviceGetsTheGyroscopeRendererAndLaterStartsNoReport() {
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        new LockerPreferences(app).saveFirstOpenAppStatus();
        BaseWallpaper service = Robolectric.setupService(BaseWallpaper.class);
        assertFalse(logged("event gyroscope"));

        BaseWallpaper.NewParallaxEngine2 engine = (BaseWallpaper.NewParallaxEngine2) service.onCreateEngine();
        assertTrue(engine.renderer instanceof NewParallaxWallpaperRenderer2);
        assertNull(engine.sensorRender);
    }

    @Test
    public void chooserOpensThisAppsGlWallpaperWithRequestCode3() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LwpUtils.launchWallpaperChooserOld(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.getAction());
        assertEquals(new ComponentName(app, BaseWallpaper.class),
                started.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }
}
