/*
 * Checks the accelerometer-driven layer renderer by recording GL calls: a proxy GL10 swallows
 * every call but keeps the x and y of each glTranslatef at depth 0.2, one per drawn plane. setUp
 * registers a fake accelerometer before the renderer is built, then creates and sizes its surface
 * and makes it visible. Each test pushes sensor events, draws one frame and compares the recorded
 * shifts. Shifts come back with the front layer last, so the front plane is index 2 of three, or
 * index 1 of two.
 */
package mobi.rennovik.ezweather.lwplib.sensor;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import mobi.rennovik.ezweather.lwp.commonlib.constants.BaseConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The accelerometer rules of the layer renderer, seen through the GL calls each frame makes: every
 * plane is drawn shifted by its sensor offset (the plane's own translate, at depth 0.2).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LwpSensorRenderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<float[]> planeShifts = new ArrayList<>();
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> {
                // Only translates at exactly z = 0.2f are kept; all other GL calls are swallowed
                // and return null.
                if (method.getName().equals("glTranslatef") && (Float) args[2] == 0.2f) {
                    planeShifts.add(new float[]{(Float) args[0], (Float) args[1]});
                }
                return null;
            });
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private SensorWallpaperRender2 renderer;

    @Before
    public void setUp() {
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before the renderer is constructed, because the pause test expects
        // the new renderer to be listening to it already.
        sensors.addSensor(accelerometer);
        renderer = new SensorWallpaperRender2(app);
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 360, 640);
        // Visibility is switched on here; hiddenRendererDrawsNothing shows that a hidden renderer
        // records no planes at all.
        renderer.setVisibile(true);
    }

    /**
     * Sends the same reading the given number of times, one after another, before any frame; x and
     * y are as given and z is always 9.8.
     */
    private void tilt(float x, float y, int times) {
        for (int i = 0; i < times; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{x, y, 9.8f}).build());
        }
    }

    private List<float[]> frame() {
        // Clearing first and copying afterward keeps one frame's shifts separate from those of
        // earlier frames.
        planeShifts.clear();
        renderer.onDrawFrame(gl);
        return new ArrayList<>(planeShifts);
    }

    private static void assertShift(float x, float y, float[] shift) {
        assertEquals(x, shift[0], 1e-5f);
        assertEquals(y, shift[1], 1e-5f);
    }

    @Test
    public void layersMoveWithTheAveragedTiltBackLayerMost() {
        tilt(5, -5, 8);
        // The first eight readings only fill the averaging window.
        for (float[] shift : frame()) {
            assertShift(0, 0, shift);
        }
        // The ninth reading gives the first full average: eight readings of 5 and -5 average to
        // exactly 5 and -5.
        tilt(5, -5, 1);
        List<float[]> shifts = frame();
        assertEquals(3, shifts.size());
        // 5 * 0.02 = 0.1 for the front layer, 0.3 more of it for each layer behind; y is the same.
        assertShift(0.16f, -0.1f, shifts.get(0));
        // Middle layer 0.1 * 1.3 = 0.13; the back layer above is 0.1 * 1.6 = 0.16.
        assertShift(0.13f, -0.1f, shifts.get(1));
        assertShift(0.1f, -0.1f, shifts.get(2));
    }

    @Test
    public void smallChangesAreIgnoredLargerOnesFollowed() {
        tilt(5, -5, 9);
        // This frame sets the drawn position to the 0.1 / -0.1 shift from an average of exactly 5.
        frame();
        // Window average 5.0375: the planes would move by 0.00075, inside the dead zone.
        tilt(5.3f, -5, 1);
        // The front plane keeps the 0.1 of the previous frame instead of moving to 0.10075.
        assertShift(0.1f, -0.1f, frame().get(2));
        // Average (6 * 5 + 5.3 + 13) / 8 = 6.0375.
        tilt(13, -5, 1);
        // 6.0375 * 0.02 = 0.12075, a change of 0.02075 from 0.1, which is large enough to be
        // followed.
        assertShift(0.12075f, -0.1f, frame().get(2));
    }

    @Test
    public void aLayerWithoutAnImageIsSkippedWhileTheOthersMove() {
        String middle = BaseConstants.imagePaths[1];
        // The shared path table is changed in place, so the finally block puts the middle path
        // back for the other tests.
        BaseConstants.imagePaths[1] = "";
        try {
            // Reloads the layers so that the emptied path takes effect; setUp had already created
            // the surface with all three.
            renderer.loadBackground();
            tilt(5, -5, 9);
            List<float[]> shifts = frame();
            assertEquals(2, shifts.size());
            // With two planes the front one is at index 1, and it still moves by 5 * 0.02 = 0.1.
            assertShift(0.1f, -0.1f, shifts.get(1));
        } finally {
            BaseConstants.imagePaths[1] = middle;
        }
    }

    @Test
    public void hiddenRendererDrawsNothing() {
        tilt(5, -5, 9);
        renderer.setVisibile(false);
        assertTrue(frame().isEmpty());
        renderer.setVisibile(true);
        // The readings sent before hiding are kept, so the first frame after showing again uses
        // their full 0.1 shift.
        assertShift(0.1f, -0.1f, frame().get(2));
    }

    @Test
    public void pauseAndReleaseStopListeningResumeListensAgain() {
        assertTrue(sensors.hasListener(renderer, accelerometer));
        renderer.onPause();
        // onPause removes the renderer from every sensor, not only the accelerometer; release does
        // the same after onResume has registered it again.
        assertFalse(sensors.hasListener(renderer));
        renderer.onResume();
        assertTrue(sensors.hasListener(renderer, accelerometer));
        renderer.release();
        assertFalse(sensors.hasListener(renderer));
    }
}
