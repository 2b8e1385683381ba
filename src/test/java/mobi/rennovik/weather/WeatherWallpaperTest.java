/*
 * Drives the engine of MyLiveWallpaperService over a 360×640 bitmap and checks what it draws:
 * background pixels and the strings of the last frame. Each test first stores cities, preferences
 * or a cached wallpaper, then starts the engine with startEngine(). Taps are ACTION_UP events
 * aimed at rectangles read from the engine's WallpaperView by reflection, and the main looper is
 * advanced to see a page close by itself. The last test only checks that deleting a city holds for
 * a fresh CityDataManager.
 */
package mobi.rennovik.weather;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.rennovik.weather.data.CityData;
import mobi.rennovik.weather.data.CityDataManager;
import mobi.rennovik.weather.utils.WallpaperUtils;
import mobi.rennovik.weather.wallpaper.MyLiveWallpaperService;
import mobi.rennovik.weather.wallpaper.WallpaperView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherWallpaperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Bitmap surface = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
    /** The texts of the last frame drawn. */
    private final List<String> texts = new ArrayList<>();

    @Before
    public void noCitiesCachedFromEarlierTests() {
        // cacheList is a static field, so cities added by an earlier test in the same process
        // would otherwise be drawn here.
        MyApplication.cacheList = new ArrayList<CityData>();
    }

    /** The engine as Android runs it: its own surface holder, over a bitmap, visible. */
    private WallpaperService.Engine startEngine() {
        WallpaperService.Engine engine = Robolectric.setupService(MyLiveWallpaperService.class).onCreateEngine();
        ((BaseSurfaceHolder) engine.getSurfaceHolder()).mSurface = new Surface() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                // Cleared at every lock, so texts holds only the latest frame and index 0 is its
                // first string.
                texts.clear();
                return new Canvas(surface) {
                    @Override
                    public void drawText(String text, float x, float y, Paint paint) {
                        texts.add(text);
                        super.drawText(text, x, y, paint);
                    }
                };
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        };
        // Only onCreate and onSurfaceCreated are called; the checks made right after startEngine
        // read the frame drawn by then.
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        return engine;
    }

    private static CityData city(String name, String weatherDataJson) {
        CityData city = new CityData();
        city.setCityName(name);
        city.setWeatherDataJson(weatherDataJson);
        return city;
    }

    private static void tap(WallpaperService.Engine engine, float x, float y) {
        // A lone ACTION_UP with zero times and no ACTION_DOWN before it.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tap(WallpaperService.Engine engine, WallpaperView view, String rect) {
        // The rectangle is a private field of the view, read by name; the tap goes to its centre.
        RectF r = ReflectionHelpers.getField(view, rect);
        tap(engine, r.centerX(), r.centerY());
    }

    @Test
    public void drawsWeatherAndPagesThatCloseWithoutATap() {
        CityDataManager cities = new CityDataManager(app);
        // Oslo has a temperature of 21; Lima has empty weather JSON, which the checks further down
        // expect to be drawn as "--".
        cities.addCity(city("Oslo", "{\"" + WallpaperView.TEMPERATURE_KEY + "\":21}"));
        cities.addCity(city("Lima", ""));
        MulPreference.setCelsiusStat(app, true);
        MulPreference.setSetTimeStat(app, true);
        MulPreference.set24FormatStat(app, true);
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The red 4×4 bitmap is saved as the cached wallpaper; a red pixel at (2,2) shows it
        // became the background.
        WallpaperUtils.saveBitmapInternalStorage(app, red);

        WallpaperService.Engine engine = startEngine();
        WallpaperView view = ReflectionHelpers.getField(engine, "view");
        assertEquals(Color.RED, surface.getPixel(2, 2));
        // In 24-hour format the first string drawn must be two digits, a colon and two digits,
        // such as 09:05.
        assertTrue(texts.get(0), texts.get(0).matches("\\d\\d:\\d\\d"));
        assertTrue(texts.contains("Oslo"));
        assertTrue(texts.contains("21°C"));

        // A tap at (180, 100), in the upper middle of the 360×640 surface, is expected to open the
        // control page.
        tap(engine, 180, 100);
        assertTrue(view.isShowControlPage());
        tap(engine, view, "fahrenheitRect");
        // 21 °C is 69.8 °F, expected shown as 70°F, and the unit preference switches to
        // Fahrenheit.
        assertTrue(texts.contains("70°F"));
        assertFalse(MulPreference.getCelsiusStat(app));
        tap(engine, view, "format12Rect");
        // In 12-hour format the hour may be one digit and a word follows a space, as in "9:05 PM".
        assertTrue(texts.get(0), texts.get(0).matches("\\d{1,2}:\\d\\d \\S+"));
        tap(engine, view, "cityEntryRect");
        assertTrue(view.isShowSelectPage());
        assertTrue(texts.contains("Lima"));
        // Index 1 of cityRects is taken as Lima, the second city added; tapping it makes city 1
        // current.
        RectF lima = ((List<RectF>) ReflectionHelpers.getField(view, "cityRects")).get(1);
        tap(engine, lima.centerX(), lima.centerY());
        assertEquals(1, cities.getCurrentCityId());
        assertTrue(texts.contains("Lima"));
        assertTrue(texts.contains("--"));

        // A page opened by a tap stays for the next run, then the plain view returns.
        tap(engine, 180, 100);
        // After 2 s of looper time the tapped page still shows; after 5 s more, 7 s in all, it has
        // closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(view.isShowControlPage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(view.isShowControlPage());
        assertFalse(texts.contains("°C"));
    }

    @Test
    public void withoutCitiesOrCacheDrawsPlaceholderBackgroundAndALine() {
        // With the default-wallpaper preference on and no city or wallpaper stored in this test,
        // the engine must draw its own background and the no-city line.
        MulPreference.setUseDefaultWallpaper(app, true);
        startEngine();
        assertEquals(0xFF2E6CB5, surface.getPixel(2, 2));
        assertTrue(texts.contains(app.getString(R.string.wallpaper_no_city)));
    }

    @Test
    public void deletingTheOnlyCityLeavesNoneAfterARestart() {
        CityDataManager manager = new CityDataManager(app);
        manager.addCity(city("Oslo", null));
        manager.deleteCity(0);
        // Emptying the static cache makes the new CityDataManager below start without the list the
        // first one held.
        MyApplication.cacheList = new ArrayList<CityData>(); // a restart
        assertEquals(0, new CityDataManager(app).getAllCityData().size());
    }
}
