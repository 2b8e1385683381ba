// Stands in for the maker's gyroscope parallax renderer of the lwplib library (its source is not
// part of this project): on a device with a gyroscope NewParallaxEngine draws the same image
// layers with the accelerometer renderer, so the wallpaper still shows.
package mobi.rennovik.ezweather.lwplib.renderer;

import android.content.Context;

import mobi.rennovik.ezweather.lwplib.sensor.SensorWallpaperRender2;

public class NewParallaxWallpaperRenderer extends SensorWallpaperRender2 {

    public NewParallaxWallpaperRenderer(Context context) {
        super(context);
    }
}
