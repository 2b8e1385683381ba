/*
 * Runs the app's live wallpaper: the service creates a WallpaperEngine that draws a WallpaperView
 * onto the wallpaper surface and redraws it on a timer. One Runnable, viewRunner, drives drawing;
 * drawView reposts it every 5 s while the engine is visible, and touch, visibility and surface
 * callbacks post or cancel it. The service-level tapPending flag links a tap to the next run, so a
 * page the tap opened is drawn rather than reset. Daily usage events go through LwpStatistics,
 * rate-limited by times kept in preferences.
 */
package mobi.rennovik.weather.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.renrafen.amberutils.DateUtils;
import com.renrafen.amberutils.LockerPreferences;
import com.renrafen.lib.statistical.umeng.UmengEvent;

import java.util.HashMap;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.utils.WallpaperUtils;

/**
 * Live wallpaper.
 */
public class MyLiveWallpaperService extends WallpaperService {
    private final String TAG = "MyLiveWallpaperService";
    private Context context;
    /**
     * Only the latest engine from onCreateEngine is kept, so the preview check in onDestroy looks
     * at that engine alone.
     */
    private WallpaperEngine wallpaperEngine;

    /**
     * Set on each ACTION_UP and cleared by viewRunner; it decides whether an open control or
     * select page is drawn again or reset by initView.
     */
    private boolean tapPending = false;
    private LockerPreferences lwpPreference;
    /**
     * Cached copy of the stored send time, reread from lwpPreference right after each daily send.
     */
    private long lastSendActiveEventTime;

    @Override
    public Engine onCreateEngine() {
        context = this;
        lwpPreference = new LockerPreferences(this);
        lastSendActiveEventTime = lwpPreference.getLastSendActiveEventTime();
        wallpaperEngine = new WallpaperEngine();
        return wallpaperEngine;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: +isPreview()");
        // The cache is cleared only when the last engine was not a preview, so closing a preview
        // leaves the saved bitmap in place.
        if (!wallpaperEngine.isPreview()) {
            WallpaperUtils.clearCacheWallpaper(context);
            Log.d(TAG, "onDestroy: " + WallpaperUtils.isNull(context));
        }
    }

    /**
     * Returns true only when the active live wallpaper comes from this app's package; with no live
     * wallpaper set getWallpaperInfo gives null, and the result is false, as it is when either
     * package name is empty.
     */
    public static boolean isWallpaperUsed(Context context) {
        WallpaperManager wm = WallpaperManager.getInstance(context);
        WallpaperInfo info = wm.getWallpaperInfo();

        if (info != null) {
            String wallpaperPN = info.getPackageName();
            String myPkName = context.getPackageName();

            if (!TextUtils.isEmpty(wallpaperPN) && !TextUtils.isEmpty(myPkName)) {
                return wallpaperPN.equals(myPkName);
            }
        }
        return false;
    }

    // Sends the active event at most once per day while this wallpaper is in use
    public void sendActiveEvent(Context context) {
        if (isWallpaperUsed(context) && DateUtils.isNewDay(lastSendActiveEventTime) && lwpPreference != null) {
            // The stored time is updated and then reread into the cache, so later calls test
            // isNewDay against this send.
            lwpPreference.updateLastSendActiveEventTime();
            lwpPreference.addActiveDayCode();
            lastSendActiveEventTime = lwpPreference.getLastSendActiveEventTime();
            long code = lwpPreference.getActiveDayCode();
            HashMap<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("dayCode", String.valueOf(code));
            LwpStatistics.sendEvent(context, LwpStatistics.EVENT_DAILY_ACTIVE, eventParams);
        }
    }

    /**
     * Wallpaper engine class.
     */
    private class WallpaperEngine extends Engine {

        private WallpaperView view;
        private final Handler handler = new Handler();
        private final SurfaceHolder mHolder;
        // Periodic redraw task
        private final Runnable viewRunner = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: " + tapPending);
                // Sends at most one wallpaper_on_used event per 24 h.
                if (System.currentTimeMillis() - MulPreference.getSendWallpaperOnUseGaTime(context) >= android.text.format.DateUtils.DAY_IN_MILLIS) {
                    MulPreference.setSendWallpaperOnUseGaTime(context, System.currentTimeMillis());
                    LwpStatistics.sendEvent(context, UmengEvent.getInstance().getType(), "wallpaper_on_used");
                }
                // With a control or select page open, a run that follows a tap draws and keeps the
                // cycle going; a run without a tap hands the holder to view.initView, which does
                // not repost viewRunner, so timed redraws stop until a surface, visibility or
                // touch callback starts them again.
                if (view.isShowControlPage() || view.isShowSelectPage()) {
                    if (tapPending) {
                        tapPending = false;
                        drawView();
                    } else {
                        initView();
                    }
                } else {
                    // No page is open, so any tap flag is dropped and the normal 5 s redraw goes
                    // on.
                    tapPending = false;
                    drawView();
                }
            }
        };

        public WallpaperEngine() {
            view = new WallpaperView(getBaseContext());
            mHolder = getSurfaceHolder();
            // Queues a first run at once; drawView skips the repost while the engine is not yet
            // visible.
            handler.post(viewRunner);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                setOffsetNotificationsEnabled(true);
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
            Log.d(TAG, "onCreate: ");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(viewRunner);
            Log.d(TAG, "onDestroy: ");
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
            Log.d(TAG, "onCommand: ");
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Called on every visibility change; sendActiveEvent itself limits sending to one per
            // new day while this wallpaper is in use.
            sendActiveEvent(context);
            // Becoming visible restarts the cycle at once; hiding cancels any queued run so
            // nothing draws while hidden.
            if (visible) {
                handler.post(viewRunner);
                Log.d(TAG, "onVisibilityChanged: true");
            } else {
                handler.removeCallbacks(viewRunner);
                Log.d(TAG, "onVisibilityChanged: false");
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            Log.d(TAG, "onSurfaceCreated: ");
            drawView();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            Log.d(TAG, "onSurfaceChanged: ");
            drawView();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            Log.d(TAG, "onSurfaceDestroyed: ");
            handler.removeCallbacks(viewRunner);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            Log.d(TAG, "onOffsetsChanged: ");
        }

        private void drawView() {
            Log.d(TAG, "drawView: ");
            if (view != null) {
                // Removing queued runs first keeps at most one timed run pending, even after a
                // touch or visibility post added another.
                handler.removeCallbacks(viewRunner);
                // Redraws through the view's surfaceChanged with -1 as the format and the view's
                // own width and height, not the surface's.
                view.surfaceChanged(mHolder, -1, view.getWidth(), view.getHeight());
                if (isVisible()) {
                    handler.postDelayed(viewRunner, 1000 * 5);
                }
            }
        }

        private void initView() {
            view.initView(mHolder);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.d(TAG, "onTouchEvent: ");
                if (view != null) {
                    tapPending = true;
                    // A run 2 s after the tap with tapPending set draws the page the tap opened
                    // instead of passing it to initView.
                    handler.postDelayed(viewRunner, 1000 * 2);
                    // clickAction handles the tap at once, with coordinates truncated to whole
                    // pixels, e.g. 120.7 becomes 120.
                    view.clickAction((int) event.getX(), ((int) event.getY()), mHolder);
                }
            }
        }

    }


}
