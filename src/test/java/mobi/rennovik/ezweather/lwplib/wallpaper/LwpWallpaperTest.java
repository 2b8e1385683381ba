/*
 * Starts the wallpaper service under Robolectric and checks what its start and its engines do with
 * the device's sensors. It checks which renderer an engine gets, whether the accelerometer
 * renderer listens only while the engine is visible, and what the service logs and starts. Logged
 * output is read back through ShadowLog, and sensors are added before setupService so that the
 * service and the engines it creates see them. The last test checks touch handling in the older
 * parallax engine.
 */
package mobi.rennovik.ezweather.lwplib.wallpaper;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.renrafen.amberutils.LockerPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import mobi.rennovik.ezweather.lwp.commonlib.LwpHeartService;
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
        // Matches a substring of any captured log message, so a longer message that contains the
        // text also counts.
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
        // With only an accelerometer present, the service logs that there is no gyroscope and
        // starts the heart service.
        assertTrue(logged("event gyroscope {haveGyro=false}"));
        assertEquals(LwpHeartService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        BaseWallpaper.NewParallaxEngine2 engine = (BaseWallpaper.NewParallaxEngine2) service.onCreateEngine();
        // Without a gyroscope the engine gets no parallax renderer and uses its sensor renderer
        // instead, which listens only while the engine is visible.
        assertNull(engine.renderer);
        engine.onVisibilityChanged(true);
        assertTrue(sensors.hasListener(engine.sensorRender, accelerometer));
        engine.onVisibilityChanged(false);
        assertFalse(sensors.hasListener(engine.sensorRender));
        engine.onDestroy();
        // onDestroy drops the sensor renderer reference, so the engine is not meant to be used
        // after it.
        assertNull(engine.sensorRender);
    }

    @Test
    public void gyroscopeDeviceGetsTheGyroscopeRendererAndLaterStartsNoReport() {
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        // Recording the first open makes this start a later one, for which no gyroscope event is
        // expected.
        new LockerPreferences(app).saveFirstOpenAppStatus();
        BaseWallpaper service = Robolectric.setupService(BaseWallpaper.class);
        assertFalse(logged("event gyroscope"));

        BaseWallpaper.NewParallaxEngine2 engine = (BaseWallpaper.NewParallaxEngine2) service.onCreateEngine();
        // With a gyroscope the engine gets the parallax renderer, and no accelerometer renderer is
        // created.
        assertTrue(engine.renderer instanceof NewParallaxWallpaperRenderer2);
        assertNull(engine.sensorRender);
    }

    @Test
    public void aTapAndLiftIsNoLongPressForTheNextDrag() throws Exception {
        BaseWallpaper service = Robolectric.setupService(BaseWallpaper.class);
        // This inner engine is created on the service instance directly, without going through
        // onCreateEngine.
        BaseWallpaper.ParallaxEngine engine = service.new ParallaxEngine(service);
        // obtain takes the down time, event time, action, x and y; the lift comes 100 ms after the
        // press.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0));
        // Past the two seconds a press must be held for.
        Thread.sleep(2300);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A move of 100 px in x is a drag; autoScalf stays false, so the drag was not treated as a
        // long press.
        engine.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 200, 100, 0));
        assertFalse(engine.renderer.autoScalf);
    }
}
