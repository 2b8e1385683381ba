package mobi.rennovik.ezweather.lwplib.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Base of the view a wallpaper app's LwpHelper.getCustomSurface(Context) hands to the custom
 * surface engine (engine 5). The engine calls surfaceChanged to redraw, every getRefeshTime()
 * milliseconds while visible (0 means 5000).
 */
public abstract class BaseCustomSurface extends SurfaceView implements SurfaceHolder.Callback {

    public BaseCustomSurface(Context context) {
        super(context);
    }

    public abstract long getRefeshTime();

    public abstract void onVisibilityChanged(boolean visible);

    public abstract void onCustomTouchEvent(MotionEvent event);
}
