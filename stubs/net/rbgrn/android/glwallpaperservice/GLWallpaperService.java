// Stands in for GLWallpaperService (net.rbgrn, not served by any registry), the GL host of the
// live wallpaper: its GLEngine calls onResume/onPause as the wallpaper's visibility changes. There
// is no GL thread here, so the renderer it is given is not driven.
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;

public abstract class GLWallpaperService extends WallpaperService {

    /**
     * Draws the wallpaper with GL: onSurfaceCreated, onSurfaceChanged and onDrawFrame.
     */
    public interface Renderer extends GLSurfaceView.Renderer {
    }

    public class GLEngine extends Engine {
        public static final int RENDERMODE_CONTINUOUSLY = 1;

        public void setRenderer(Renderer renderer) {
        }

        public void setRenderMode(int renderMode) {
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                onResume();
            } else {
                onPause();
            }
            super.onVisibilityChanged(visible);
        }

        public void onResume() {
        }

        public void onPause() {
        }
    }
}
