package mobi.rennovik.ezweather.lwplib.view;

import android.view.MotionEvent;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * Base of the renderer a wallpaper app's LwpHelper.getGlSurface(Context) hands to the custom GL
 * engine (engine 6), which forwards visibility and touches to it.
 */
public abstract class BaseGlSurface implements GLWallpaperService.Renderer {

    public abstract void onCustomVisibilityChanged(boolean visible);

    public abstract void onCustomTouchEvent(MotionEvent event);
}
