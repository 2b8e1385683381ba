/*
 * Runs a live wallpaper service that creates one engine type per call, chosen by
 * LwpConstants.ENGINE_TYPE_CODE: GL parallax renderers (gyroscope or sensor based), a camera view,
 * a custom canvas view, a custom GL renderer, an animated GIF over a background image, or a
 * looping muted video. The service's onCreate runs before any engine exists, and it sets the
 * gyroscope flag, the preferences object and mContext that the engine constructors and callbacks
 * read. Engines share the outer isPreview field, which their onCreate overwrites. They report
 * daily activity through sendActiveEvent on visibility changes, and some call saveFirstApplyTime
 * on create and sendStopUsedEvent on destroy.
 */
package mobi.rennovik.ezweather.lwplib.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.renrafen.amberutils.LockerPreferences;
import com.renrafen.amberutils.LwpPreference;
import com.renrafen.amberutils.ToolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import mobi.rennovik.ezweather.lwp.commonlib.LwpHeartService;
import mobi.rennovik.ezweather.lwp.commonlib.utils.LwpUtils;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.ezweather.lwplib.activity.MainActivity;
import mobi.rennovik.ezweather.lwplib.contants.LwpConstants;
import mobi.rennovik.ezweather.lwplib.renderer.NewParallaxWallpaperRenderer;
import mobi.rennovik.ezweather.lwplib.renderer.NewParallaxWallpaperRenderer2;
import mobi.rennovik.ezweather.lwplib.renderer.ParallaxWallpaperRenderer;
import mobi.rennovik.ezweather.lwplib.sensor.SensorWallpaperRender;
import mobi.rennovik.ezweather.lwplib.sensor.SensorWallpaperRender2;
import mobi.rennovik.ezweather.lwplib.view.BaseCustomSurface;
import mobi.rennovik.ezweather.lwplib.view.BaseGlSurface;
import mobi.rennovik.ezweather.lwplib.view.CameraView;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * The engines are inner classes, so they read and write this instance's isPreview,
 * isHaveGyroScope, mContext and lwpPreference directly instead of receiving them as arguments.
 */
public class BaseWallpaper extends GLWallpaperService {


    /**
     * Log tag used by most engines; CameraEngine and CustomSurfaceEngine declare their own TAG
     * field, which hides this one inside them.
     */
    public static final String TAG = "GLWallpaperService";

    /**
     * Self reference assigned in onCreate; the parallax engine constructors pass context.mContext
     * to their renderers, so it must be set before onCreateEngine is called.
     */
    private BaseWallpaper mContext;
    /**
     * One field shared by every engine; each engine that writes it does so in onCreate, so with
     * two engines alive the value is whatever the most recently created one stored.
     */
    private boolean isPreview;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");

        // mContext has to be assigned first because the preferences object is built from it on the
        // next line.
        mContext = this;
        lwpPreference = new LockerPreferences(mContext);
        // The gyroscope presence is sent as an analytics event only when the preferences report a
        // first open, with the answer as the string "true" or "false".
        if (lwpPreference.getFirstOpenAppStatus()) {
            HashMap<String, String> map = new HashMap<String, String>();
            if (LwpUtils.isHaveGyroScope(this)) {
                map.put("haveGyro", "true");
            } else {
                map.put("haveGyro", "false");
            }
            LwpStatistics.sendEvent(this, LwpStatistics.EVENT_GYROSCOPE, map);
        }

        // gyroscope status
        isHaveGyroScope = LwpUtils.isHaveGyroScope(mContext);

        // A failure to start the heartbeat service only prints a stack trace, so service creation
        // continues and engines can still be created.
        try {
            mContext.startService(new Intent(mContext, LwpHeartService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Engine onCreateEngine() {
        // Stays null for any code the switch does not list (for example 0, 8, 9 or 10), and in
        // that case null is returned to the framework.
        Engine engine = null;
        // The constant is read on each call, so a preview engine and the live engine created later
        // use the same engine type.
        switch (LwpConstants.ENGINE_TYPE_CODE) {
            case 1:
                engine = new ParallaxEngine(this);
                break;
            case 2:
                engine = new CameraEngine();
                break;
            case 3:
                engine = new VideoEngine();
                break;
            case 4:
                engine = new NewParallaxEngine(this);
                break;
            case 5:
                engine = new CustomSurfaceEngine();
                break;
            case 6:
                engine = new CustomGlEngine();
                break;
            case 7:
                engine = new CustomGifEngine();
                break;
            case 11:
                engine = new NewParallaxEngine2(this);
                break;

        }
        return engine;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the daily active event only when the wallpaper is in use, preferences exist and
     * ToolUtils.isNewDay accepts the stored time. The steps run in order: store the new time,
     * increment the day counter, read it back, and send it. For example, a stored day code of 3
     * becomes 4, and the event carries "4". Engines call this on every visibility change, so most
     * calls return without doing anything.
     */
    public void sendActiveEvent(Context context) {
        if (LwpUtils.isWallpaperUsed(context) && lwpPreference != null) {
            long lastTime = lwpPreference.getLastSendActiveEventTime();
            if (ToolUtils.isNewDay(lastTime)) {
                // The time is stored before the event is built, so the next visibility change on
                // the same day compares against this moment.
                lwpPreference.updateLastSendActiveEventTime();
                lwpPreference.addActiveDayCode();
                long dayCode = lwpPreference.getActiveDayCode();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("dayCode", String.valueOf(dayCode));
                LwpStatistics.sendEvent(context, LwpStatistics.EVENT_DAILY_ACTIVE, map);
            }
        }
    }

    /**
     * Stores the first apply time once. It skips previews, skips when the wallpaper is not in use,
     * and skips when a time other than 0 is already saved. Callers set isPreview just before
     * calling this, because the check reads that field.
     */
    private void saveFirstApplyTime() {
        if (!isPreview && LwpUtils.isWallpaperUsed(mContext)
                && LwpPreference.getWallpaperUsedTime(mContext) == 0) {
            LwpPreference.setWallpaperUsedTime(mContext);
        }
    }

    /**
     * Reports that the wallpaper stopped being used, but only from a non-preview engine and only
     * when LwpUtils says the wallpaper is no longer in use. CustomSurfaceEngine and
     * CustomGifEngine call it from onDestroy.
     */
    private void sendStopUsedEvent() {
        if (!isPreview && !LwpUtils.isWallpaperUsed(mContext)) {
            LwpUtils.sendStopUsedEvent(mContext);
        }
    }

    /**
     * Created in the service's onCreate; sendActiveEvent checks it for null before use.
     */
    private LockerPreferences lwpPreference;

    /**
     * Set once in the service's onCreate. The NewParallaxEngine constructors read it to pick a
     * renderer, and their lifecycle methods read it to decide which renderer to forward calls to.
     */
    private boolean isHaveGyroScope;

    /**
     * @description : 陀螺仪效果
     */
    class NewParallaxEngine extends GLWallpaperService.GLEngine {

        /**
         * The constructor sets exactly one of these two from the gyroscope flag, so the other
         * stays null and each forwarding method null-checks before calling.
         */
        NewParallaxWallpaperRenderer renderer;
        SensorWallpaperRender sensorRender;

        /**
         * Continuous render mode makes the GL thread draw frames repeatedly instead of only on
         * request. Touch events are enabled so onTouchEvent receives them.
         */
        NewParallaxEngine(BaseWallpaper context) {
            super();
            Log.d(TAG, "WallParallaxEngine: 实例化Engine");
            if (isHaveGyroScope) {
                renderer = new NewParallaxWallpaperRenderer(context.mContext);
                setRenderer(renderer);
            } else {
                sensorRender = new SensorWallpaperRender(context.mContext);
                setRenderer(sensorRender);
            }

            setRenderMode(RENDERMODE_CONTINUOUSLY);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Records preview state in the outer field; this engine does not call
            // saveFirstApplyTime.
            isPreview = isPreview();
        }


        @Override
        public void onDestroy() {
            Log.d(TAG, "onDestroy: ");
            super.onDestroy();
            // Only the sensor renderer gets release here. Clearing the field makes any later
            // onResume, onPause or offset call skip it.
            if (!isHaveGyroScope && sensorRender != null) {
                sensorRender.release();
                sensorRender = null;
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onResume() {
            super.onResume();
            // The else branch also covers a gyroscope device whose renderer is null; in that case
            // sensorRender is null too, and nothing is called.
            if (isHaveGyroScope && renderer != null) {
                renderer.onResume();
            } else {
                if (sensorRender != null) {
                    sensorRender.onResume();
                }
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (isHaveGyroScope && renderer != null) {
                renderer.onPause();
            } else {
                if (sensorRender != null) {
                    sensorRender.onPause();
                }
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            Log.d(TAG, "WallParallaxEngine: onVisibilityChanged" + visible);
            // Called whether the wallpaper is shown or hidden; sendActiveEvent itself limits how
            // often the event goes out.
            sendActiveEvent(mContext);
            if (renderer != null) {
                renderer.setVisibile(visible);
            }
            if (sensorRender != null) {
                sensorRender.setVisibile(visible);
            }
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras,
                                boolean resultRequested) {
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset,
                    xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset
            );
            // Launcher scroll offsets go to whichever renderer exists so it can shift the image;
            // with no renderer set, the call has no effect.
            if (renderer != null) {
                renderer.onOffsetsChanged(xOffset, yOffset,
                        xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset
                );
            }
            if (sensorRender != null) {
                sensorRender.onOffsetsChanged(xOffset, yOffset,
                        xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset
                );
            }
        }
    }

    /**
     * @description : 陀螺仪效果
     */
    class NewParallaxEngine2 extends GLWallpaperService.GLEngine {

        /**
         * Same layout as NewParallaxEngine but built on the second renderer pair. Its onCreate
         * does not record isPreview.
         */
        NewParallaxWallpaperRenderer2 renderer;
        SensorWallpaperRender2 sensorRender;

        NewParallaxEngine2(BaseWallpaper context) {
            super();
            Log.d(TAG, "WallParallaxEngine: 实例化Engine");
            if (isHaveGyroScope) {
                renderer = new NewParallaxWallpaperRenderer2(context.mContext);
                setRenderer(renderer);
            } else {
                sensorRender = new SensorWallpaperRender2(context.mContext);
                setRenderer(sensorRender);
            }

            setRenderMode(RENDERMODE_CONTINUOUSLY);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }


        @Override
        public void onDestroy() {
            Log.d(TAG, "onDestroy: ");
            super.onDestroy();
            // As in NewParallaxEngine, only the sensor renderer is released and cleared, so later
            // lifecycle calls skip it.
            if (!isHaveGyroScope && sensorRender != null) {
                sensorRender.release();
                sensorRender = null;
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onResume() {
            super.onResume();
            if (isHaveGyroScope && renderer != null) {
                renderer.onResume();
            } else {
                if (sensorRender != null) {
                    sensorRender.onResume();
                }
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (isHaveGyroScope && renderer != null) {
                renderer.onPause();
            } else {
                if (sensorRender != null) {
                    sensorRender.onPause();
                }
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            Log.d(TAG, "WallParallaxEngine: onVisibilityChanged" + visible);
            sendActiveEvent(mContext);
            if (renderer != null) {
                renderer.setVisibile(visible);
            }
            if (sensorRender != null) {
                sensorRender.setVisibile(visible);
            }
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras,
                                boolean resultRequested) {
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset,
                    xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset
            );
            if (renderer != null) {
                renderer.onOffsetsChanged(xOffset, yOffset,
                        xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset
                );
            }
            if (sensorRender != null) {
                sensorRender.onOffsetsChanged(xOffset, yOffset,
                        xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset
                );
            }
        }
    }


    class ParallaxEngine extends GLWallpaperService.GLEngine {

        /**
         * Created in the constructor and released and set to null in onDestroy.
         */
        ParallaxWallpaperRenderer renderer;

        ParallaxEngine(BaseWallpaper context) {
            super();
            Log.d(TAG, "WallParallaxEngine: 实例化Engine");
            // The renderer field and the GL renderer are set in one expression so onTouchEvent and
            // onOffsetsChanged can reach the same instance.
            setRenderer(renderer = new ParallaxWallpaperRenderer(context.mContext));
            setRenderMode(RENDERMODE_CONTINUOUSLY);
            IntentFilter filter = new IntentFilter(
                    "com.renrafen.intent.UNLOCKED");
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Log.d(TAG, "onCreate: WallParallaxEngine");
            isPreview = isPreview();
            // Runs after isPreview is stored, so a preview instance never saves the first apply
            // time.
            saveFirstApplyTime();
        }


        @Override
        public void onDestroy() {
            Log.d(TAG, "onDestroy: ");
            super.onDestroy();
            if(renderer != null) {
                renderer.release();
                renderer = null;
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            sendActiveEvent(mContext);
            // Does not call super; visibility goes only to the renderer after the daily active
            // check.
            renderer.setVisible(visible);
        }

        /**
         * Long-press countdown. ACTION_DOWN starts it, and ACTION_UP or a move farther than 10
         * pixels cancels it. If it runs for 2000 ms, it sets isLongClickModule.
         */
        private Timer timer;

        private float startX;
        private float startY;

        /**
         * Set on the Timer's own thread by the scheduled task and cleared on ACTION_UP.
         * ACTION_MOVE reads it to switch the renderer's autoScalf on.
         */
        private boolean isLongClickModule;

        @Override
        public void onTouchEvent(MotionEvent event) {

            // When MainActivity.isCanTouch is false, the whole event is dropped, including the
            // super call.
            if (MainActivity.isCanTouch) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        System.out.println("ACTION_DOWN");
                        startX = event.getX();
                        startY = event.getY();
                        // Any earlier countdown is cancelled, so only one long-press task is
                        // pending at a time.
                        if (timer != null) timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                isLongClickModule = true;
                            }
                        }, 2000);
                        break;
                    case MotionEvent.ACTION_UP:
                        isLongClickModule = false;
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        System.out.println("ACTION_UP");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Straight-line distance from the down point. For example, down at
                        // (100,100) and move to (106,108) gives sqrt(36+64)=10, which is not over
                        // 10, so the countdown continues; (107,108) gives about 10.63 and cancels
                        // it.
                        double distance = Math.sqrt((event.getX() - startX) * (event.getX() - startX) + (event.getY() - startY) * (event.getY() - startY));
                        if (distance > 10 && timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        // After the long press has fired, every following move sets autoScalf to
                        // true; nothing in this engine sets it back to false.
                        if (isLongClickModule) {
                            renderer.autoScalf = true;
                        }
                        break;
                }
                super.onTouchEvent(event);
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            Log.d(TAG, "onOffsetsChanged: " +
                    xOffset + "=" + yOffset + "=" + xOffsetStep + "=" + yOffsetStep + "=" +
                    xPixelOffset + "=" + yPixelOffset);
            super.onOffsetsChanged(xOffset, yOffset,
                    xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset
            );
            if (renderer != null) {
                // Offsets are forwarded only while the renderer exists, which means not after
                // onDestroy has cleared it.
                renderer.onOffsetsChanged(xOffset, yOffset,
                        xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset
                );
            }
        }
    }

    /**
     * Draws through CameraView on the engine's surface. A handler loop redraws it every 5000 ms
     * while visible, and the camera is opened only while the wallpaper is shown.
     */
    private class CameraEngine extends Engine {

        private String TAG = "CameraEngine";
        /**
         * A Handler created with no arguments binds to the looper of the thread running the
         * constructor, so drawView runs on that thread.
         */
        private final Handler handler = new Handler();
        private final Runnable viewRunner = new Runnable() {
            @Override
            public void run() {
                drawView();
            }
        };
        private CameraView view;
        private boolean visible = true;

        public CameraEngine() {
            super();
            Log.e(TAG, "CameraEngine");
            view = new CameraView(getBaseContext(), getSurfaceHolder());
            // Schedules the first draw right away; after that, drawView reposts itself.
            handler.post(viewRunner);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            isPreview = isPreview();
            saveFirstApplyTime();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.e(TAG, "onVisibilityChanged:" + visible);
            this.visible = visible;
            sendActiveEvent(mContext);
            // The camera is created when shown and released when hidden, and the redraw loop is
            // started or stopped to match.
            if (visible) {
                view.createCamera();
                handler.post(viewRunner);
            } else {
                view.releaseCamera();
                handler.removeCallbacks(viewRunner);
            }
        }

        @Override
        public void onDestroy() {
            Log.e(TAG, "Engine onDestroy");
            // Releases the camera before the base engine is torn down.
            view.releaseCamera();
            super.onDestroy();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.e(TAG, "onSurfaceDestroyed");
            super.onSurfaceDestroyed(holder);
            // Clearing visible stops drawView from scheduling another run if one is already
            // executing.
            visible = false;
            handler.removeCallbacks(viewRunner);
        }

        /**
         * Redraws by calling the view's surfaceChanged with format -1 and the view's own size.
         * Pending runs are removed before one new run is scheduled, so at most one is queued.
         */
        private void drawView() {
            Log.e(TAG, "drawView");
            view.surfaceChanged(getSurfaceHolder(), -1, view.getWidth(), view.getHeight());
            handler.removeCallbacks(viewRunner);
            if (visible) {
                handler.postDelayed(viewRunner, 5000);
            }
        }
    }

    private class CustomSurfaceEngine extends Engine {

        private String TAG = "CustomSurfaceEngine";
        private final Handler handler = new Handler();
        private final Runnable viewRunner = new Runnable() {
            @Override
            public void run() {
                drawView();
            }
        };
        /**
         * Obtained from LwpUtils by the name "getCustomSurface" and cast to BaseCustomSurface; the
         * engine forwards surface, touch and visibility calls to it.
         */
        private BaseCustomSurface customView;
        private boolean visible = true;
        private long refreshTime;

        public CustomSurfaceEngine() {
            super();
            Log.e(TAG, "CustomSurfaceEngine");
            customView = (BaseCustomSurface) LwpUtils.
                    getLwpSurfaceView(getBaseContext(), "getCustomSurface");
            // A refresh time of 0 falls back to 5000 ms. For example, a view reporting 0 redraws
            // every 5 s, and one reporting 1000 redraws every second.
            refreshTime = customView.getRefeshTime();
            if (refreshTime == 0) {
                refreshTime = 5000;
            }
            handler.post(viewRunner);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            isPreview = isPreview();
            saveFirstApplyTime();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.e(TAG, "onVisibilityChanged:" + visible);
            this.visible = visible;
            sendActiveEvent(mContext);
            // Passes the engine's isVisible() from the framework, not the visible argument.
            customView.onVisibilityChanged(isVisible());
            if (visible) {
                handler.post(viewRunner);
            } else {
                handler.removeCallbacks(viewRunner);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // The view receives the real holder on surface creation; later redraws use
            // getSurfaceHolder().
            customView.surfaceCreated(holder);
        }

        @Override
        public void onDestroy() {
            Log.e(TAG, "Engine onDestroy");
            super.onDestroy();
            // Sent after the base teardown; sendStopUsedEvent ignores previews and a wallpaper
            // that is still in use.
            sendStopUsedEvent();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.e(TAG, "onSurfaceDestroyed");
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(viewRunner);
            // The loop is stopped before the view is told the surface is gone, so no scheduled
            // redraw targets a destroyed surface.
            customView.surfaceDestroyed(holder);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            customView.onCustomTouchEvent(event);
        }

        /**
         * Removes pending runs before drawing, then schedules the next one after refreshTime only
         * while visible.
         */
        private void drawView() {
            Log.e(TAG, "drawView");
            handler.removeCallbacks(viewRunner);
            customView.surfaceChanged(getSurfaceHolder(), -1, customView.getWidth(), customView.getHeight());
            if (visible) {
                handler.postDelayed(viewRunner, refreshTime);
            }
        }
    }

    class CustomGlEngine extends GLWallpaperService.GLEngine {
        /**
         * Obtained from LwpUtils by the name "getGlSurface" and cast to BaseGlSurface. It serves
         * as the GL renderer and also receives visibility and touch calls.
         */
        BaseGlSurface renderer;

        CustomGlEngine() {
            super();
            Log.d(TAG, "WallParallaxEngine: 实例化Engine");
            renderer = (BaseGlSurface) LwpUtils.getLwpGlSurface(getBaseContext(), "getGlSurface");
            setRenderer(renderer);
            setRenderMode(RENDERMODE_CONTINUOUSLY);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Log.d(TAG, "onCreate: WallParallaxEngine");
            isPreview = isPreview();
            saveFirstApplyTime();
        }


        @Override
        public void onDestroy() {
            Log.d(TAG, "onDestroy: ");
            super.onDestroy();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            sendActiveEvent(mContext);
            // Does not call super; visibility reaches the renderer only through
            // onCustomVisibilityChanged.
            renderer.onCustomVisibilityChanged(visible);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            renderer.onCustomTouchEvent(event);
        }
    }

    /**
     * Draws a scaled background bitmap on the canvas and, while a finger is down, an animated GIF
     * centred on the touch point. A handler loop repeats the drawing about every 20 ms while
     * visible.
     */
    class CustomGifEngine extends Engine {
        private boolean hasVirtualkey;
        private boolean visible;
        private boolean isOnTouch;
        private boolean isUp;
        private int phoneWidth;
        private int phoneHeight;
        private int movieWidth;
        private int movieHeight;
        private SurfaceHolder holder;
        private Canvas canvas;
        private Movie movie;

        private Handler handler;
        private float rawX;
        private float rawY;
        private Bitmap bitmap;
        private Bitmap scaledBitmap;

        private float scaleX;
        private float scaleY;
        /**
         * Delay between frames in milliseconds; 20 ms allows up to 50 frames per second.
         */
        private final int frameDuration = 20;

        CustomGifEngine() {
            super();
            Log.d(TAG, "WallParallaxEngine: 实例化Engine");
            setTouchEventsEnabled(true);
            handler = new Handler();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Saved so draw can lock and post the canvas outside the callbacks that receive the
            // holder.
            holder = surfaceHolder;
            isPreview = isPreview();
            saveFirstApplyTime();

            // 获取屏幕分辨率
            phoneWidth = getResources().getDisplayMetrics().widthPixels;
            phoneHeight = getResources().getDisplayMetrics().heightPixels;

            int statusBarHeight = ToolUtils.getStatusBarHeight(mContext);
            hasVirtualkey = ToolUtils.checkDeviceHasNavigationBar(mContext);
            // With a navigation bar present, the height grows by twice the status bar height. For
            // example, 1920 plus 2×72 gives 2064.
            if (hasVirtualkey){
                phoneHeight = phoneHeight + statusBarHeight * 2;
            }

            try {

                // If an asset cannot be opened, the IOException is logged, and movie or bitmap may
                // stay null for the rest of the engine's life.
                InputStream gif = getResources().getAssets().open(LwpConstants.gifName);
                movie = Movie.decodeStream(gif);
                gif.close();
                movieWidth = movie.width();
                movieHeight = movie.height();

                InputStream is = getResources().getAssets().open(LwpConstants.gifBg);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                Matrix matrix = new Matrix();
                // Scales the background to fill the screen on each axis separately. For example, a
                // 720×1280 image on a 1080×2064 screen gives scaleX 1.5 and scaleY about 1.61.
                scaleX = (float) phoneWidth / (float) w;
                scaleY = (float) phoneHeight / (float) h;
                matrix.postScale(scaleX, scaleY);
                scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            } catch (IOException e) {
                Log.d("GIF", "Could not load asset");
            }
            Log.d(TAG, "onCreate: WallParallaxEngine");
        }

        /**
         * Runs only while visible. If the canvas is null or either screen size is 0, the early
         * return also skips rescheduling, so the loop stops until the next post or touch.
         */
        private void draw(float x, float y) {
            if (visible) {
                try {
                    canvas = holder.lockCanvas();
                    if (canvas == null || phoneHeight == 0 || phoneWidth == 0) {
                        return;
                    }
                    canvas.save();

                    // The background is drawn first on each frame, which covers the previous
                    // frame's GIF.
                    canvas.drawBitmap(scaledBitmap, 0, 0, new Paint());
                    if (isOnTouch) {
                        Matrix matrix = new Matrix();
                        // The screen-to-movie ratio; the trailing multiplication by 1.0f does not
                        // change it. For example, 1080 / 360 gives 3.
                        float scalefX = phoneWidth * 1.0f / movieWidth * 1.0f;
                        float scalefY = phoneHeight * 1.0f / movieHeight * 1.0f;
                        matrix.setScale(scalefX, scalefY);
                        canvas.setMatrix(matrix);
                        // The position is divided by the scale and half the movie size is
                        // subtracted, so after scaling the movie's centre lands on the touch. For
                        // example, x=540 with scale 3 and a 360-wide movie gives 180-180=0, so the
                        // movie spans 0..1080 with its centre at 540.
                        movie.draw(canvas, (x / scalefX) - movieWidth / 2, (y / scalefY) - movieHeight / 2);
                    }
                    if (isUp){
                        Paint paint = new Paint();
                        paint.setColor(Color.TRANSPARENT);
                        movie.draw(canvas, x, y,paint);
                    }
                    holder.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sets the movie to the current wall-clock time modulo its length, so it loops.
                // For example, a 1200 ms GIF at time …12345 shows frame 345 ms. A duration of 0
                // skips this step, avoiding a modulo by zero.
                if (movie.duration() != 0) {
                    movie.setTime((int) (System.currentTimeMillis() % movie.duration()));
                }
                // Removing before posting keeps exactly one frame pending. Touch-triggered draws
                // also reschedule, so the loop continues from the latest draw.
                handler.removeCallbacks(drawGIF);
                handler.postDelayed(drawGIF, frameDuration);
            }
        }

        @Override
        public void onDestroy() {
            Log.d(TAG, "onDestroy: ");
            // The loop is stopped before the bitmaps are recycled, so no queued frame draws a
            // recycled bitmap.
            handler.removeCallbacks(drawGIF);
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
            super.onDestroy();
            sendStopUsedEvent();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Does not call super; the visible flag gates draw, and posting drawGIF starts the
            // frame loop.
            this.visible = visible;
            if (visible) {
                handler.post(drawGIF);
            } else {
                handler.removeCallbacks(drawGIF);
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only ACTION_DOWN updates rawX and rawY, which the timed loop uses, so
                    // between touches the loop keeps drawing at the last down position.
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    isOnTouch = true;
                    draw(rawX, rawY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Move coordinates draw one frame at the finger but are not stored, so the
                    // next timed frame returns to the down position.
                    float x = event.getRawX();
                    float y = event.getRawY();
                    isOnTouch = true;
                    draw(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    isOnTouch = false;
                    isUp = true;
                    // Cancels the pending frame and then draws once at the down position; that
                    // draw schedules the next frame, so the loop resumes while visible.
                    handler.removeCallbacks(drawGIF);
                    draw(rawX, rawY);
                    break;
            }
        }

        /**
         * Each timed frame draws at the stored down coordinates, which start at 0,0 before the
         * first touch.
         */
        private Runnable drawGIF = new Runnable() {
            @Override
            public void run() {
                draw(rawX, rawY);
            }
        };
    }

    class VideoEngine extends Engine {

        /**
         * Exists only between onSurfaceCreated and onSurfaceDestroyed and is null otherwise; the
         * visibility handler and the broadcast receiver check it before use.
         */
        private MediaPlayer mMediaPlayer;
        private BroadcastReceiver mVideoParamsControlReceiver;

        /**
         * Name of the int extra read by the receiver. The value 110 mutes the video, 111 restores
         * full volume, and any other value is ignored.
         */
        public static final String KEY_ACTION = "action";
        public static final int ACTION_VOICE_SILENCE = 110;
        public static final int ACTION_VOICE_NORMAL = 111;
        public static final String VIDEO_PARAMS_CONTROL_ACTION = "com.zhy.livewallpaper";


        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            Log.d("++++", "VideoEngine#onCreate");

            isPreview = isPreview();

            // Registered here and unregistered in onDestroy, so the receiver lives exactly as long
            // as the engine.
            registerVideoParamsControlReceiver();

        }

        @Override
        public void onDestroy() {
            Log.d("++++", "VideoEngine#onDestroy");
            unregisterReceiver(mVideoParamsControlReceiver);
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.d("++++", "VideoEngine#onVisibilityChanged visible = " + visible);
            sendActiveEvent(mContext);

            // Visibility can change before the surface exists or after it is gone, so start and
            // pause are only called on an existing player.
            if (mMediaPlayer != null) {
                if (visible) {
                    mMediaPlayer.start();
                } else {
                    mMediaPlayer.pause();
                }
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Log.d("++++", "VideoEngine#onSurfaceCreated ");
            super.onSurfaceCreated(holder);

            // A new player is made for each created surface and bound to it before any data is
            // set.
            mMediaPlayer = new MediaPlayer();

            mMediaPlayer.setSurface(holder.getSurface());
            try
            {
                AssetManager assetManager = getApplicationContext().getAssets();
                AssetFileDescriptor afd = assetManager.openFd(LwpConstants.videoName);
                // Passing the asset's offset and length makes the player read only that asset's
                // bytes from the packaged file. The descriptor is closed once the player has it.
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();

                // Playback loops silently; prepare blocks until the player is ready, and then
                // playback starts. Any failure is printed, and the player stays assigned but not
                // started.
                mMediaPlayer.setLooping(true);
                mMediaPlayer.setVolume(0, 0);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
            catch (Exception except)
            {
                except.printStackTrace();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d("++++", "VideoEngine#onSurfaceChanged ");
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.d("++++", "VideoEngine#onSurfaceDestroyed ");
            super.onSurfaceDestroyed(holder);

            // Releasing and clearing the player makes later visibility changes and broadcasts skip
            // it until a new surface creates another one.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        /**
         * 注册广播接受者
         */
        private void registerVideoParamsControlReceiver() {
            IntentFilter filter = new IntentFilter(VIDEO_PARAMS_CONTROL_ACTION);
            mVideoParamsControlReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d("++++", "onReceive");
                    // A broadcast without the extra yields -1, which matches neither case, so the
                    // volume stays unchanged.
                    switch (intent.getIntExtra(KEY_ACTION, -1)) {
                        case ACTION_VOICE_SILENCE:
                            if (mMediaPlayer != null) {
                                mMediaPlayer.setVolume(0.0f, 0.0f);
                            }
                            break;
                        case ACTION_VOICE_NORMAL:
                            if (mMediaPlayer != null) {
                                mMediaPlayer.setVolume(1.0f, 1.0f);
                            }
                            break;
                    }
                }
            };
            // Registered on the service's context, which the engine reaches through the outer
            // class.
            registerReceiver(mVideoParamsControlReceiver, filter);
        }
    }

}
