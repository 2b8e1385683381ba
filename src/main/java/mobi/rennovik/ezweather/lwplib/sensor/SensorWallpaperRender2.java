/*
 * Renders a layered OpenGL ES 1.x wallpaper scene in which each image layer is shifted by the
 * device's tilt, as read from the accelerometer. onSurfaceCreated sets GL state, registers the
 * sensor listener and builds one NewSensorPlane per entry of BaseConstants.imagePaths, loading
 * each bitmap from files or assets. onSensorChanged feeds readings into an eight-sample moving
 * average. Each visible onDrawFrame with planes present turns that average into per-layer x and y
 * offsets, then scales and draws each layer. After every surface creation a short intro runs in
 * which delta falls from 0.05 to 0, shrinking the zoom of layers 1 and 2 with it.
 */
package mobi.rennovik.ezweather.lwplib.sensor;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.amberutils.ToolUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mobi.rennovik.ezweather.lwp.commonlib.constants.BaseConstants;
import mobi.rennovik.ezweather.lwplib.contants.LwpConstants;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * Acts as both the GL renderer and the accelerometer listener, so sensor callbacks and frame draws
 * share the acceleration fields below: onSensorChanged writes them and onDrawFrame reads them.
 */
public class SensorWallpaperRender2 implements GLWallpaperService.Renderer, SensorEventListener {

    private boolean visible;
    /**
     * Set by onResume and cleared on the next drawn frame.
     */
    private boolean initState;
    Context context;
    /**
     * Kept from onSurfaceCreated so release, which gets no GL argument, can unload plane textures.
     */
    private GL10 myGl;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;

    private long startTime;
    private long endTime;

    private boolean automove;
    private boolean isLandscape;
    /**
     * Set by onSurfaceChanged when the surface leaves landscape; onSurfaceCreated then rebuilds
     * the planes and clears it.
     */
    private boolean reloadBackground;

    private int planesCnt = 0;
    /**
     * One slot per BaseConstants.imagePaths entry; a slot stays null when its path is empty, and
     * every loop over it checks for that.
     */
    private NewSensorPlane[] planes;

    /**
     * Exponentially smoothed copy of all three accelerometer axes, updated by lowPass with weight
     * ALPHA.
     */
    float[] accelFilter = new float[3];
    static float ALPHA = 0.2f;

    /**
     * When false, the next sensor event is stored in c_x, c_y and c_z as the reference reading;
     * onSurfaceChanged clears it so a new one is taken.
     */
    private boolean isCalibrate = false;
    private float c_x;
    private float c_y;
    private float c_z;

    public static int MAX_TEXTURE_SIZE = 0;

    Bitmap texture = null;
    Bitmap texture2 = null;
    Bitmap texture3 = null;


    /**
     * Both set to 200 in onSurfaceCreated and turned into tmp_tilt and tmp_trans each frame.
     */
    private int TRANSLATE_LEVEL;
    private int TILT_LEVEL;

    private float xOffset;
    private float xOffsetStep;

    float tmp_tilt;
    float tmp_trans=0;
    /**
     * Z translation for every layer and the phase of the intro zoom; reset to 0.05 on each surface
     * creation and lowered by 0.001 per frame while automove is on.
     */
    private float delta = 0.05f;

    // 已采集的样本数
    private int sampleCount;
    // 预处理数组
    private float[] accelerationxarr = new float[8];// 采集x
    private float[] accelerationyarr = new float[8];// 采集y

    /**
     * Latest averaged reading times 0.02, the offset handed to the layers.
     */
    float curAccelerationX;
    float curAccelerationY;
    /**
     * Last scaled value that moved the layers; a new value must differ from it by more than 0.001
     * to move them again.
     */
    private float preaccelerationx = 0;
    private float preaccelerationy = 0;


    /**
     * Mean of the eight window samples, set only by countData, so it stays 0 until the ninth
     * sensor event.
     */
    private float accelerationx;
    private float accelerationy;

    public SensorWallpaperRender2(Context context) {
        this.context = context;
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        endTime = System.currentTimeMillis();

        // Nothing is cleared or drawn while hidden.
        if (visible) {
            startTime = System.currentTimeMillis();
            gl.glClearColor(0, 0, 0, 1.0f);//指定缓存区的颜色值
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            gl.glLoadIdentity();
            if (offsetChangedWorking) {
                gl.glTranslatef(xOffset, -0.015f, delta);
            } else {
                gl.glTranslatef(0, 0, delta);
            }

            // Enable Blending
            gl.glEnable(GL10.GL_BLEND);

            // The source colour is added unscaled and the destination is kept at one minus source
            // alpha, the usual blend for premultiplied-alpha textures.
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            // Starting from 0.05, after about 50 frames delta reaches 0 or just below, is pinned
            // at 0, and automove stops, leaving every layer at its resting scale.
            if (automove) {
                if (delta > 0) {
                    delta -= 0.001f;
                } else {
                    delta = 0;
                    automove = false;
                }
            }
            if (initState) {
                initState = false;
            }
            // Reduces to TILT_LEVEL / 57; with the level of 200 set in onSurfaceCreated this is
            // about 3.51.
            tmp_tilt = (256.0f-(256.0f-TILT_LEVEL)) / 57.0f;


            // With TRANSLATE_LEVEL 200 this is 78; a level of 278 would give 0, which the next
            // line replaces with 1.
            tmp_trans = 278 - TRANSLATE_LEVEL;

            if (tmp_trans == 0)
                tmp_trans = 1;
            if (planes != null) {
                // Offsets are recomputed once before the loop, so every layer in a frame uses the
                // same reading.
                moveAccessX();
                moveAccessY();
                for (int i = 0; i < planes.length; i++) {
                    // Reset per layer so the previous layer's translate and scale don't stack onto
                    // this one.
                    gl.glLoadIdentity();
                    if (offsetChangedWorking) {
                        gl.glTranslatef(xOffset, -0.015f, delta);
                    } else {
                        gl.glTranslatef(0, 0, delta);
                    }

                    autoMoveScale(gl, i);
                    if (planes[i] != null) {
                        planes[i].draw(gl);
                    }
                }

            }
        }

    }

    /**
     * Slides both windows left by one, dropping the oldest sample at index 0, puts the new reading
     * at index 7 and stores each window's mean as sum times 0.125. Example: seven samples of 1.0
     * and a new 9.0 give 16 * 0.125 = 2.0.
     */
    private void countData(float x, float y) {
        accelerationxarr[0] = accelerationxarr[1];
        accelerationyarr[0] = accelerationyarr[1];
        accelerationxarr[1] = accelerationxarr[2];
        accelerationyarr[1] = accelerationyarr[2];
        accelerationxarr[2] = accelerationxarr[3];
        accelerationyarr[2] = accelerationyarr[3];
        accelerationxarr[3] = accelerationxarr[4];
        accelerationyarr[3] = accelerationyarr[4];
        accelerationxarr[4] = accelerationxarr[5];
        accelerationyarr[4] = accelerationyarr[5];
        accelerationxarr[5] = accelerationxarr[6];
        accelerationyarr[5] = accelerationyarr[6];
        accelerationxarr[6] = accelerationxarr[7];
        accelerationyarr[6] = accelerationyarr[7];
        accelerationxarr[7] = x;
        accelerationyarr[7] = y;
        accelerationx = (accelerationxarr[0] + accelerationxarr[1]
                + accelerationxarr[2] + accelerationxarr[3]
                + accelerationxarr[4] + accelerationxarr[5]
                + accelerationxarr[6] + accelerationxarr[7]) * 0.125f;
        accelerationy = (accelerationyarr[0] + accelerationyarr[1]
                + accelerationyarr[2] + accelerationyarr[3]
                + accelerationyarr[4] + accelerationyarr[5]
                + accelerationyarr[6] + accelerationyarr[7]) * 0.125f;
    }

    float offposx = 0;
    float offposy = 0;

    /**
     * Scales the averaged x by 0.02 and, when it differs from the last applied value by more than
     * 0.001, gives each layer i the offset times (n - i - 1) * 0.3 + 1, with n the number of image
     * paths. With n = 3 and accelerationx = 5, offposx is 0.1 and planes 2, 1 and 0 get 0.1, 0.13
     * and 0.16, so the lowest index moves most. It relies on planes having been sized from that
     * same length in loadBackground.
     */
    void moveAccessX() {

        curAccelerationX = accelerationx * 0.02f;
        float change = preaccelerationx - curAccelerationX;
        Log.d("xzq", "moveAccessX: preaccelerationx = " + preaccelerationx + ",curAccelerationX" + curAccelerationX + "numb" + change);
        if (Math.abs(change) > 0.001f) {
            preaccelerationx = curAccelerationX;
            //移动
            offposx = curAccelerationX;
            for (int i = BaseConstants.imagePaths.length - 1; i >= 0; i--) {

                float accx;
                if (i == BaseConstants.imagePaths.length - 1) {
                    accx = offposx;
                } else {
                    accx = offposx * ((BaseConstants.imagePaths.length - i - 1) * 0.3f + 1);
                }
                if (planes[i] != null) {
                    planes[i].x = accx;
                    Log.d("xzq", "moveAccessX: "+i+"x = "+planes[i].x);
                }
            }
        }
    }

    /**
     * Uses the same 0.02 scaling and 0.001 threshold on the averaged y, but assigns one value,
     * offposy, to every plane with no per-layer factor.
     */
    void moveAccessY() {
        curAccelerationY = accelerationy * 0.02f;
        float change = preaccelerationy - curAccelerationY;
        Log.d("xzq", "moveAccessX: preaccelerationy = " + preaccelerationy + ",curAccelerationY" + curAccelerationY + "numb" + change);
        if (Math.abs(change) > 0.001f) {
            preaccelerationy = curAccelerationY;
            //移动
            offposy = curAccelerationY;
            for (int i = BaseConstants.imagePaths.length - 1; i >= 0; i--) {
                float accx;
                if (i == BaseConstants.imagePaths.length - 1) {
                    accx = offposx;
                } else {
                    accx = offposx * ((BaseConstants.imagePaths.length - i - 1) * 0.3f + 1);
                }
                // 所有图层在 y 方向上移动相同距离
                if (planes[i] != null) {
                    planes[i].y = offposy;
                }
            }
        }

    }


    /**
     * Layer 0 is scaled by 1.15, layer 1 by 1.15 + sin(delta) and layer 2 by 1.15 + 2 sin(delta)
     * while automove runs. At delta 0.05 these are about 1.20 and 1.25; once automove is off all
     * three rest at 1.15. Indexes above 2 get no scale.
     */
    private void autoMoveScale(GL10 gl, int index) {
        if (automove) {
            if (index == 0) {
                gl.glScalef((float) (1.15f - Math.sin(0)), (float) (1.15f - Math.sin(0)), 1.0f);
            }
            if (index == 1) {
                gl.glScalef((float) ((1.15f) + (Math.sin(delta))), (float) ((1.15f) + (Math.sin(delta))), 1.0f);
            }
            if (index == 2) {
                gl.glScalef((float) ((1.15f) + (Math.sin(delta) * 2)), (float) ((1.15f) + (Math.sin(delta) * 2)), 1.0f);
            }
        } else {
            if (index == 0) {
                gl.glScalef((float) (1.15f - Math.sin(0)), (float) (1.15f - Math.sin(0)), 1.0f);
            }
            if (index == 1) {
                gl.glScalef((float) ((1.15f) + (Math.sin(0))), (float) ((1.15f) + (Math.sin(0))), 1.0f);
            }
            if (index == 2) {
                gl.glScalef((float) ((1.15f) + (Math.sin(0) * 2)), (float) ((1.15f) + (Math.sin(0) * 2)), 1.0f);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        int side = height + ToolUtils.dip2px(context,50);
        int posx = -(side / 2 - (ToolUtils.getScreenWidth(context) / 2));
        // Negative, so the viewport's lower edge sits below the surface by half of the dip2px
        // value of the status-bar height.
        int posy = -(ToolUtils.dip2px(context, ToolUtils.getStatusBarHeight(context))) / 2;

        // 正方形视口，水平居中
        gl.glViewport(posx,posy, side, side);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Leaving landscape marks the planes for rebuild on the next onSurfaceCreated.
        if (isLandscape) {
            reloadBackground = true;
        }
        isLandscape = false;
        // The next sensor event becomes the new reference reading.
        isCalibrate = false;
    }

    /**
     * Frees bitmaps and plane textures using the GL handle saved by onSurfaceCreated, then
     * detaches the sensor listener; clearing mSensorManager lets initListeners register again
     * later.
     */
    public void release() {
        if (texture != null)
            texture.recycle();

        if (texture2 != null)
            texture2.recycle();

        if (texture3 != null)
            texture3.recycle();


        if (planes != null) {
            for (int i = 0; i < planes.length; i++) {
                if (planes[i] != null)
                    planes[i].unloadTexture(myGl);
            }
        }

        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        myGl = gl;
        // Each new surface restarts the intro zoom.
        automove = true;
        delta = 0.05f;

        // 获取纹理大小
        int[] texSize = new int[1];
        // The driver's texture size limit, capped at 2048 below.
        gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, texSize, 0);
        MAX_TEXTURE_SIZE = texSize[0];
        if (MAX_TEXTURE_SIZE > 2048) {
            MAX_TEXTURE_SIZE = 2048;
        }

        TRANSLATE_LEVEL = 200;
        TILT_LEVEL = 200;

        gl.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture Mapping
        gl.glShadeModel(GL10.GL_SMOOTH); // Enable Smooth Shading
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f); // Black Background
        gl.glClearDepthf(1.0f); // Depth Buffer Setup
        gl.glEnable(GL10.GL_DEPTH_TEST); // Enables Depth Testing
        gl.glDepthFunc(GL10.GL_LEQUAL); // The Type Of Depth Testing To Do

        // Really Nice Perspective Calculations
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

        // Registers only when no listener is active, so repeated surface creation does not
        // register twice.
        initListeners();

        // Planes are built once and kept across surface recreation unless a rebuild was requested.
        if (planes == null || reloadBackground) {
            loadBackground();

            reloadBackground = false;
        }
    }

    /**
     * Builds one NewSensorPlane per non-empty image path. lx and ly both become 8/22, about 0.364,
     * so each plane's first two arguments are about 3.96 and 4.16.
     */
    public void loadBackground() {
        planesCnt = BaseConstants.imagePaths.length;

        planes = new NewSensorPlane[planesCnt];
        float lx = 0.0f;
        float ly = 0.0f;

        float tmpsens = -8 / 22.0f;
        float tmpsenY = -8 / 22.0f;


        lx -= tmpsens;
        ly -= tmpsenY;

        for (int i = 0; i < BaseConstants.imagePaths.length; i++) {

            if (!TextUtils.isEmpty(BaseConstants.imagePaths[i])) {
                planes[i] = new NewSensorPlane(context, 3.6f + lx, 3.8f + ly,
                        LwpConstants.tX_1, LwpConstants.tY_1, 0.2f,
                        LwpConstants.sens);

                loadPlaneBitmap(planes[i], i);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    /**
     * Reads files from storage when LwpConstants.APP_FOR_DESIGN is set and assets otherwise; any
     * exception is printed and swallowed, so the loop in loadBackground still loads the remaining
     * layers.
     */
    private void loadPlaneBitmap(NewSensorPlane plane, int layId) {
        if (plane == null || context == null) {
            return;
        }

        try {
            if (LwpConstants.APP_FOR_DESIGN) {
                plane.loadBitmap(loadBitmapFromSD(layId));
            } else {
                plane.loadBitmap(loadBitmapFromAsset(layId));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A layId past the end of imagePaths returns null; otherwise the asset at that path is
     * decoded.
     */
    public Bitmap loadBitmapFromAsset(int layId) {
        return (layId < BaseConstants.imagePaths.length) ? getAsset(BaseConstants.imagePaths[layId]) : null;
    }

    /**
     * layIds 0 to 2 map to the three design files, as they map to the asset paths; any other
     * value returns null.
     */
    public Bitmap loadBitmapFromSD(int layId) {

        // 文件不存在时依次尝试下一张图片，路径为空时直接返回
        switch (layId) {
            // For example, layId 0 whose file is missing, with the second path naming an existing
            // file, returns the second image; if the second path is empty it returns null without
            // checking the third. Case 2 falls into default and returns null.
            case 0:
                if (!LwpConstants.WALL_PAPER_IMAGE_PATH_ONE.isEmpty()) {
                    File f = new File(LwpConstants.WALL_PAPER_IMAGE_PATH_ONE);
                    if (f.exists()) {
                        return decodeBitmapFile(LwpConstants.WALL_PAPER_IMAGE_PATH_ONE);
                    }
                } else {
                    return null;
                }
            case 1:
                if (!LwpConstants.WALL_PAPER_IMAGE_PATH_TWO.isEmpty()) {
                    File f = new File(LwpConstants.WALL_PAPER_IMAGE_PATH_TWO);
                    if (f.exists()) {
                        return decodeBitmapFile(LwpConstants.WALL_PAPER_IMAGE_PATH_TWO);
                    }
                } else {
                    return null;
                }
            case 2:
                if (!LwpConstants.WALL_PAPER_IMAGE_PATH_THREE.isEmpty()) {
                    File f = new File(LwpConstants.WALL_PAPER_IMAGE_PATH_THREE);
                    if (f.exists()) {
                        return decodeBitmapFile(LwpConstants.WALL_PAPER_IMAGE_PATH_THREE);
                    }
                }
            default:
                break;
        }
        return null;
    }

    /**
     * Reads the image bounds first, then decodes at full size when the VM's maximum heap is at
     * least 24 MB, and otherwise at half width and height; with a 16 MB limit a 2000x1600 image
     * becomes 1000x800.
     */
    private Bitmap decodeBitmapFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        long currentHeapSize = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        if (currentHeapSize >= 24) {
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = 2;
        }
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * An IOException on open is printed and leaves the stream null; a stream that did open is
     * closed after decoding.
     */
    public Bitmap getAsset(String filename) {
        AssetManager assets = context.getAssets();
        InputStream is = null;
        try {
            is = assets.open(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!isCalibrate) {
            c_x = event.values[0];
            c_y = event.values[1];
            c_z = event.values[2];
            isCalibrate = true;
        }

        // Smooths all three axes into accelFilter; the layer offsets use the window average
        // instead.
        accelFilter = lowPass(event.values, accelFilter);

        // The first eight events only fill the windows; from the ninth on, countData shifts and
        // averages them, so the layers stay at offset 0 until then.
        if (sampleCount < 8) {
            accelerationxarr[sampleCount] = event.values[0];
            accelerationyarr[sampleCount] = event.values[1];
            sampleCount++;
        } else {
            countData(event.values[0], event.values[1]);
        }
    }

    /**
     * Each element moves ALPHA (0.2) of the way toward the input, so from 0 a steady input of 10
     * gives 2, then 3.6, then 4.88. Writes into output and returns it; a null output returns the
     * input array itself.
     */
    protected float[] lowPass(float[] input, float[] output) {
        if (output == null)
            return input;

        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * Chooses in onDrawFrame whether xOffset is added to the translation; it defaults to false.
     */
    private boolean offsetChangedWorking;

    /**
     * Ignores its arguments; the xOffset and xOffsetStep fields are not updated here.
     */
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                                 float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    /**
     * Gates all drawing in onDrawFrame.
     */
    public void setVisibile(boolean visible) {
        this.visible = visible;
    }

    /**
     * Marks a fresh resume and re-registers the accelerometer if onPause dropped it.
     */
    public void onResume() {
        initState = true;
        initListeners();
    }

    /**
     * Registers for the default accelerometer at SENSOR_DELAY_GAME; while mSensorManager is set,
     * repeat calls do nothing until onPause or release clears it.
     */
    public void initListeners() {
        if (mSensorManager == null && context != null) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Clearing mSensorManager is what lets the next initListeners call register again.
     */
    public void onPause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
    }

}
