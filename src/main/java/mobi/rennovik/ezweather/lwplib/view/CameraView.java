package mobi.rennovik.ezweather.lwplib.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the back camera's preview on the wallpaper surface (engine 2). The camera is held only
 * between createCamera and releaseCamera; surfaceChanged (re)starts the preview on the holder.
 */
public class CameraView extends SurfaceView {

    private static final String TAG = "CameraView";

    private Camera camera;

    /**
     * The engine is not attached yet when it makes this view, so the holder is used only when
     * surfaceChanged hands it over again.
     */
    public CameraView(Context context, SurfaceHolder holder) {
        super(context);
    }

    /**
     * Opening fails while another app holds the camera or the permission is missing; the view then
     * stays without a camera until the next call.
     */
    public void createCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "createCamera: " + e);
            camera = null;
        }
        if (camera != null) {
            // The wallpaper is portrait; the sensor of a back camera is mounted landscape.
            camera.setDisplayOrientation(90);
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        try {
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "surfaceChanged: " + e);
        }
    }
}
