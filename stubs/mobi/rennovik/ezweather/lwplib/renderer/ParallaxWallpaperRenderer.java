// Stands in for the maker's touch parallax renderer of the lwplib library (engine 1, which this
// app does not run; its source is not part of this project): a plain renderer that draws nothing
// and keeps the zoom request the engine sets.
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

    public ParallaxWallpaperRenderer(Context context) {
    }

    public void setVisible(boolean visible) {
    }

    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                                 float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    public void release() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
