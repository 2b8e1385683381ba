/*
 * Checks how the app's activities hand the wallpaper choice to the system's live-wallpaper
 * chooser. With no static wallpaper, the set-wallpaper button opens the chooser at once; with a
 * wallpaper bitmap set, it first opens ChoseWallPaperActivity, which caches that bitmap before its
 * own button opens the chooser. chooser() checks each chooser request, and pickOurWallpaper()
 * plays the user's choice before the result is delivered.
 */
package mobi.rennovik.weather;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import mobi.rennovik.weather.utils.WallpaperUtils;
import mobi.rennovik.weather.wallpaper.ChoseWallPaperActivity;
import mobi.rennovik.weather.wallpaper.MyLiveWallpaperService;
import mobi.rennovik.weather.wallpaper.SetWallPaperActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherSetWallpaperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's own wallpaper service: the chooser must be asked for it, and it is the component
     * set as picked.
     */
    private final ComponentName service = new ComponentName(app, MyLiveWallpaperService.class);

    /** The user picking this wallpaper in the chooser (the system's own permission). */
    private void pickOurWallpaper() throws Exception {
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(service);
    }

    /** The system chooser the activity opened for MyLiveWallpaperService. */
    private static ShadowActivity.IntentForResult chooser(Activity activity) {
        // Takes the next start recorded for a result; its request code and action must match the
        // chooser request.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2101, started.requestCode);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.getAction());
        return started;
    }

    @Test
    public void withoutStaticWallpaperOpensChooserStraightAway() throws Exception {
        SetWallPaperActivity activity = Robolectric.setupActivity(SetWallPaperActivity.class);
        // The preference starts false here, while the second test expects it true once
        // ChoseWallPaperActivity is set up.
        assertFalse(MulPreference.getUseDefaultWallpaper(app));
        activity.findViewById(R.id.set_wallpaper_button).performClick();
        ShadowActivity.IntentForResult started = chooser(activity);
        assertEquals(service, started.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // Back from the chooser without choosing: a toast, the screen stays.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        pickOurWallpaper();
        // The wallpaper is set before the same chooser intent is answered with RESULT_OK, so the
        // activity receives the result with the choice already made; this time it finishes.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withStaticWallpaperKeepsItAsBackground() throws Exception {
        // The width 36 is checked against the cached wallpaper later, showing the cache came from
        // this bitmap.
        Bitmap mine = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        WallpaperManager.getInstance(app).setBitmap(mine);
        SetWallPaperActivity activity = Robolectric.setupActivity(SetWallPaperActivity.class);
        activity.findViewById(R.id.set_wallpaper_button).performClick();
        // Here the button makes a plain start, not one for a result, naming
        // ChoseWallPaperActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChoseWallPaperActivity.class.getName(), next.getComponent().getClassName());

        // Built with the recorded intent, so whatever the first activity put in it is delivered.
        ChoseWallPaperActivity chose = Robolectric.buildActivity(ChoseWallPaperActivity.class, next).setup().get();
        assertTrue(MulPreference.getUseDefaultWallpaper(app));
        // Waits in real time, up to 50 × 100 ms = 5 s, leaving early once the cache exists.
        for (int i = 0; i < 50 && WallpaperUtils.isNull(app); i++) {
            Thread.sleep(100);
        }
        assertEquals(36, WallpaperUtils.getCacheWallpaper(app).getWidth());
        chose.findViewById(R.id.tv_set_wallpaper).performClick();
        ShadowActivity.IntentForResult started = chooser(chose);
        pickOurWallpaper();
        shadowOf(chose).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(chose.isFinishing());
        // The expected result code is 1, not RESULT_OK (-1).
        assertEquals(1, shadowOf(chose).getResultCode());
    }
}
