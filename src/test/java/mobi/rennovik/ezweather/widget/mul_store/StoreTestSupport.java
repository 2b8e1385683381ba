package mobi.rennovik.ezweather.widget.mul_store;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.os.Looper;

import com.renrafen.amberstore.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mobi.rennovik.ezweather.lwplib.wallpaper.BaseWallpaper;
import store.StoreServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the store tests: the store server at the app's configured address, waiting, wallpaper in use. */
class StoreTestSupport {
    static StoreServer startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServer server = new StoreServer(new File("stubs/store"),
                URI.create(app.getString(R.string.store_base_url)).getPort());
        server.start();
        return server;
    }

    /** Runs the main looper along real time (the requests run on threads) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    static void useOwnWallpaper() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        ReflectionHelpers.callInstanceMethod(WallpaperManager.getInstance(app), "setWallpaperComponent",
                ReflectionHelpers.ClassParameter.from(ComponentName.class, new ComponentName(app, BaseWallpaper.class)));
    }
}
