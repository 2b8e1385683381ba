// Stands in for the maker's touch parallax renderer of the lwplib library (engine 1, which this
// app does not run; its source is not part of this project): a plain renderer that clears the
// wallpaper to black while visible and keeps the zoom request the engine sets.
package mobi.rennovik.ezweather.lwplib.renderer;

import android.content.Context;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class ParallaxWallpaperRenderer implements GLWallpaperService.Renderer {

    /**
     * Set by the engine after a long press and a move: the layers should zoom.
     */
    public boolean autoScalf;

    private boolean visible;

    public ParallaxWallpaperRenderer(Context context) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                                 float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    public void release() {
        visible = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (visible) {
            gl.glClearColor(0, 0, 0, 1.0f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }
    }
}
