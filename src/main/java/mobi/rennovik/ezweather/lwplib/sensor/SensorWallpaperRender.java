package mobi.rennovik.ezweather.lwplib.sensor;

import android.content.Context;

/**
 * The accelerometer layer renderer under its older name, used by NewParallaxEngine.
 */
public class SensorWallpaperRender extends SensorWallpaperRender2 {

    public SensorWallpaperRender(Context context) {
        super(context);
    }
}
