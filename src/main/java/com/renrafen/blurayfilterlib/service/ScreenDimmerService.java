/*
 * Shows two full-screen, non-touchable overlay windows, a blue tint and a black dimming layer,
 * whose alpha comes from stored percentages, and keeps an ongoing notification with an on/off
 * switch and a settings button. Commands arrive as intent actions in onStartCommand and as
 * EventBus events; the pause, stop and start events are sent back to the service with
 * startService, so those changes all pass through onStartCommand. The overlay views, window
 * params, notification, timer and countdown counter are fields shared by these paths. A shared
 * config records which package currently owns the filter; when this app takes over, the previous
 * owner's service is sent CUSTOM_SERVICE_ACTION so that it removes its own overlays and
 * notification. onDestroy starts the service again unless the last handled action was a stop.
 */
package com.renrafen.blurayfilterlib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.renrafen.amberutils.ToolUtils;
import com.renrafen.blurayfilterlib.BlurayPreference;
import com.renrafen.blurayfilterlib.ColorHelper;
import com.renrafen.blurayfilterlib.R;
import com.renrafen.blurayfilterlib.activity.BluraySwitchActivity;
import com.renrafen.blurayfilterlib.event.BluePushEvent;
import com.renrafen.blurayfilterlib.event.BlurayPauseTimeEvent;
import com.renrafen.blurayfilterlib.event.NotificationEvent;
import com.renrafen.blurayfilterlib.event.ServiceBlueEvent;
import com.renrafen.blurayfilterlib.event.ServiceLightEvent;
import com.renrafen.blurayfilterlib.event.ServicePauseEvent;
import com.renrafen.blurayfilterlib.event.ServiceStartEvent;
import com.renrafen.blurayfilterlib.utils.BluraySdConfig;
import com.renrafen.blurayfilterlib.utils.BlurayUtils;
import com.renrafen.blurayfilterlib.view.BluRayView;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 蓝光过滤 / 屏幕调暗服务
 */

public class ScreenDimmerService extends Service {

    private final String TAG = ScreenDimmerService.class.getSimpleName();

    /**
     * Levels are computed as min + max * percent / 100, so max acts as a span: dimming alpha runs
     * from 0.0 at 0 to 0.8 at 100, and blue alpha from 0.2 at 0 to 0.6 at 100.
     */
    private double dimmerMin = 0.0;
    //最大透明度
    private double dimmerMax = 0.8;
    //最小蓝光
    private double intensityMin = 0.2;
    //最大蓝光透明度
    private double intensityMax = 0.4;

    /**
     * Shared by both overlay views; built once by initWindowParams on the first startView.
     */
    private WindowManager.LayoutParams params;

    /**
     * Assigned only in initWindowParams; while it is null, startView adds no views and destroyView
     * removes none.
     */
    private WindowManager wm;

    /**
     * A non-null view has been added by startView; destroyView and onDestroy remove it and null
     * the field, and that null check tells startView whether it must add a new view.
     */
    private BluRayView mViewBlue;
    private BluRayView mViewLight;

    /**
     * These actions arrive as intent actions in onStartCommand and as event payloads; start, pause
     * and stop are also stored as the service status.
     */
    public static final String ACTION_START = "start_service";
    public static final String ACTION_STOP = "stop_service";
    public static final String ACTION_PAUSE = "pause_service";
    public static final String ACTION_PAUSE_FOR_APP_INSTALL = "pause_service_for_app_install";

    public static final String PUSH_SETTING = "push_setting";

    /**
     * The two NOTIFICATION actions are both intent actions and NotificationEvent payloads;
     * NOTIFICATION_SETTING is put as an extra on the settings-button intent.
     */
    public static final String NOTIFICATION_START = "notification_start";
    public static final String NOTIFICATION_STOP = "notification_stop";
    public static final String NOTIFICATION_SETTING = "notification_setting";

    /**
     * CUSTOM_SERVICE_ACTION is sent, with setPackage, to the previous owner's service in
     * updateBlurayConfig.
     */
    public static String BLUE_PUSH = "blue_push";
    public static final  String CUSTOM_SERVICE_ACTION = "android.intent.action.START_BLURAY_SERVICE";

    /**
     * Used for notify, cancel and startForeground, and as the string "-1" for the channel id; the
     * request codes keep the notification's PendingIntents apart so they do not replace each
     * other.
     */
    public static int BLUE_NOTIFICATION_ID = -1;
    public static int BLUE_PUSH_ID = 5;
    public static int BLUE_SETTING_REQUEST_CODE = 2;
    public static int BLUE_REQUEST_CODE = 3;
    public static int BLUE_PUSH_REQUEST_CODE = 4;

    private static final String BLUE_REQUEST_ACTION = "com.request.blue";

    /**
     * notificationManager is fetched lazily and notification is rebuilt on each updateNotifyView
     * call; onNotificationEvent and clearNotifyBarPush do nothing while either is null.
     */
    private NotificationManager notificationManager;
    private Notification notification;

    /**
     * Last action handled by onStartCommand, including unknown ones; onDestroy restarts the
     * service unless it is empty or ACTION_STOP.
     */
    private String currentStatus = "";
    private RemoteViews notifyRemoteView;

    private Notification bluePush;
    private String channelId = BLUE_NOTIFICATION_ID + "";
    /**
     * initSecond is the seconds left in the install pause; 60 is its resting value, which
     * stopTimer reads as no countdown running.
     */
    private Timer timer;
    private int initSecond = 60;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        // The notification is built before the foreground check so startForeground has an object
        // to show, and EventBus is registered before the permission check so events still arrive
        // without overlay permission.
        super.onCreate();
        //用于显示通知栏
        showNotifyBarPush();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //启动前台服务
            if (BlurayPreference.getNotificationOpenStatus(this) && notification != null) {
                startForeground(BLUE_NOTIFICATION_ID, notification);
            }
        }

        EventBus.getDefault().register(this);

        Log.d(TAG, "onCreate: ");
        //没悬浮窗权限
        if (!BlurayUtils.canDrawOverlayViews(this)) {
            // Without overlay permission no views are created, but the notification and EventBus
            // registration stay in place.
            return;
        }
        init();

    }

    private void init() {
        //获取上次蓝光状态
        if (BlurayPreference.getBlueOpenStatus(this)) {
            // Restores the overlay when the stored status is on, for example after the restart in
            // onDestroy or a sticky restart.
            startView();
        }
    }

    /**
     * The type given to the constructor is set again below by SDK level; FLAG_NOT_TOUCHABLE lets
     * touches pass through to the apps beneath.
     */
    private void initWindowParams() {

        //创建悬浮窗参数
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSPARENT);

        // Not focusable so key input stays with the app underneath; the layout flags let the
        // overlay extend over the status bar area.
        params.flags = params.flags
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // RGBA_8888 lets the alpha in the background colors blend with the screen.
        params.format = PixelFormat.RGBA_8888;
        //悬浮窗类型，8.0有区别
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O on, TYPE_APPLICATION_OVERLAY is the overlay type available to apps.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }

        //有虚拟键时加高悬浮窗，覆盖导航栏
        if (ToolUtils.checkDeviceHasNavigationBar(this)) {
            Log.d(TAG, "有虚拟键: ");
            // The height becomes the screen height plus dip2px of twice the status bar height, so
            // the overlay extends past the navigation bar.
            params.height = ToolUtils.getScreenHeight(this) + ToolUtils.dip2px(this, ToolUtils.getStatusBarHeight(this) * 2);
        } else {
            Log.d(TAG, "没有有虚拟键: ");
        }
    }

    /**
     * Claims ownership: when the recorded owner is another package, this package is saved as owner
     * and, if the old owner is still installed, its service is told to turn off; when the owner is
     * already this package, nothing happens.
     */
    private void updateBlurayConfig(Context context) {

        String currentBlurayPkgName = BluraySdConfig.getInstance(context).getCurrentBlurayPkgName();
        Log.d("xzq", "updateBlurayConfig: " + currentBlurayPkgName);
        if (!currentBlurayPkgName.equals(getPackageName())) {
            //这里始终取最新
            BluraySdConfig.getInstance(this).saveBlurayPkgName(context.getPackageName());
            Log.d("xzq", "当前主应用为: " + context.getPackageName());
            if (ToolUtils.isAppExist(this, currentBlurayPkgName)) {
                //之前的主应用没有被卸载才去启动service
                try {
                    Intent ownerIntent = new Intent();
                    // Restricting the intent to the owner's package lets the custom action reach
                    // that app's service; any exception from startService, such as a refused
                    // background start, is only logged.
                    ownerIntent.setPackage(currentBlurayPkgName);
                    ownerIntent.setAction(CUSTOM_SERVICE_ACTION);
                    startService(ownerIntent);
                    Log.d("xzq", "currentBlurayPkgName: 启动service" + currentBlurayPkgName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //用于显示通知栏
    private void showNotifyBarPush() {

        //其它应用开启蓝光服务中,先不设置状态
        if (BluraySdConfig.getInstance(this).isOtherAppOpenBluray(this)){
        }else {
            // Runs only when isOtherAppOpenBluray reports false: this app first claims ownership,
            // then the notification is built with the stored on/off state; otherwise nothing is
            // built here.
            Log.d("xzq", "showNotifyBarPush: ");
            updateBlurayConfig(this);
            updateNotifyView(BlurayPreference.getBlueOpenStatus(this));
        }
    }

    /**
     * Rebuilds the whole notification on each call and does nothing while the notification
     * preference is off; open chooses the switch image and hint text.
     */
    private void updateNotifyView(boolean open) {
        //1:判断通知栏是否开启
        if (BlurayPreference.getNotificationOpenStatus(this)) {
            //2:获取通知管理器
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }

            //3:按系统版本创建Builder

            NotificationCompat.Builder builder;

            // Before O the builder needs no channel; from O on the channel with channelId is
            // created below before the notification is posted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(this);
            } else {
                builder = new NotificationCompat.Builder(this, channelId);
            }

            //4:构建通知栏视图

            builder.setAutoCancel(false);

            // A fresh RemoteViews on each call, so click bindings are set again each time.
            notifyRemoteView = new RemoteViews(getPackageName(), R.layout.blue_remote_view);
            //5:设置Notification显示样式，开关--控制蓝光和护眼灯的暂停和恢复
            if (open) {
                notifyRemoteView.setImageViewResource(R.id.bluray_push_setting_img, R.drawable.bluray_push_switch_on);
                notifyRemoteView.setTextViewText(R.id.tv_bluray_tip_des, getString(R.string.push_turnoff_tip));
            } else {
                notifyRemoteView.setImageViewResource(R.id.bluray_push_setting_img, R.drawable.bluray_push_switch_off);
                notifyRemoteView.setTextViewText(R.id.tv_bluray_tip_des, getString(R.string.push_turnon_tip));
            }

            //6:设置：通知栏开关点击事件 : 跳转到设置界面
            Intent pushIntent = new Intent();
            // The settings button opens an activity of this package by explicit class name, with
            // NOTIFICATION_SETTING as an extra; FLAG_UPDATE_CURRENT keeps one PendingIntent for
            // request code 2 and refreshes its extras.
            pushIntent.setComponent(new ComponentName(getPackageName(), "mobi.rennovik.ezweather.lwp.commonlib.activity.SplashActivity"));
            pushIntent.putExtra(NOTIFICATION_SETTING, NOTIFICATION_SETTING);
            PendingIntent pushPendingIntent = PendingIntent.getActivity(this, BLUE_SETTING_REQUEST_CODE, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notifyRemoteView.setOnClickPendingIntent(R.id.bluray_push_setting, pushPendingIntent);

            //7:设置：通知栏视图点击事件(开启/暂停蓝光)
            //注意，这里必须是activity
            Intent openOrCloseIntent = new Intent(this, BluraySwitchActivity.class);
            // NEW_TASK is needed to start an activity from outside an activity;
            // FLAG_CANCEL_CURRENT replaces the earlier PendingIntent for request code 3 on every
            // rebuild.
            openOrCloseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            openOrCloseIntent.setAction(BLUE_REQUEST_ACTION);
            PendingIntent openOrClosePendingIntent = PendingIntent.getActivity(this, BLUE_REQUEST_CODE, openOrCloseIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            notifyRemoteView.setOnClickPendingIntent(R.id.push_layout, openOrClosePendingIntent);

            //8:创建通知对象
            builder.setCustomContentView(notifyRemoteView);
            builder.setSmallIcon(R.drawable.bluray_push_icon);
            // Request code 1 keeps this PendingIntent apart from codes 2 and 3 used above.
            builder.setContentIntent(getDefaultIntent(PendingIntent.FLAG_UPDATE_CURRENT));
            notification = builder.build();
            // Sets the flags to ongoing only, so the user cannot swipe the notification away.
            notification.flags = Notification.FLAG_ONGOING_EVENT;

            if (BlurayPreference.getNotificationOpenStatus(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel that already exists only updates its name and
                    // description; the null sound keeps the default importance silent.
                    NotificationChannel mChannel = new NotificationChannel(channelId, getString(R.string.app_name_lwp), NotificationManager.IMPORTANCE_DEFAULT);
                    mChannel.setDescription("");
                    mChannel.setSound(null, null);
                    notificationManager.createNotificationChannel(mChannel);
                }
                //9:最后使用NotificationManager 类发布Notification
                notificationManager.notify(BLUE_NOTIFICATION_ID, notification);
            }
        }
    }

    public PendingIntent getDefaultIntent(int flags) {
        return PendingIntent.getActivity(this, 1, new Intent(), flags);
    }

    /**
     * Nothing happens until updateNotifyView has built a notification.
     */
    private void clearNotifyBarPush() {
        //通知已创建时才清除
        if (notification != null && notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later the service leaves the foreground, since a channel that a
                // foreground service posts on cannot be deleted; then the whole channel is deleted.
                // updateNotifyView creates it again before it next posts.
                stopForeground(true);
                notificationManager.deleteNotificationChannel(channelId);
            } else {
                // Before O, cancelling by id is enough.
                notificationManager.cancel(BLUE_NOTIFICATION_ID);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart delivers a null intent; the state is then restored by init in onCreate,
        // not here.
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }

        // Without overlay permission every action is ignored, and currentStatus is left unchanged.
        if (!BlurayUtils.canDrawOverlayViews(this)) return START_STICKY;

        if (intent.getAction().equals(ACTION_STOP)) {
            // Stop clears the stored on flag, stops any countdown, removes the views, shows the
            // notification as off and marks the shared state closed.
            BlurayPreference.setBlueOpenStatus(this, false);
            //停止蓝光
            stopBluRay();

            BluraySdConfig.getInstance(this).saveBlurayStateClose();

        } else if (intent.getAction().equals(ACTION_PAUSE)) {

            // Pause marks the shared state closed and clears the on flag; unlike the install
            // pause, no countdown starts.
            BluraySdConfig.getInstance(this).saveBlurayStateClose();
            //更新状态(关闭蓝光)
            BlurayPreference.setScreenDimmerServiceStatus(this, ACTION_PAUSE);

            BlurayPreference.setBlueOpenStatus(this, false);
            pauseBluray(false);

        } else if (intent.getAction().equals(ACTION_START)) {

            // The flag is saved before updateNotifyView so the notification shows "on"; startView
            // only recolors views that are already attached.
            BlurayPreference.setBlueOpenStatus(this, true);

            updateNotifyView(true);
            startView();

            //保存状态(当前夜间蓝光应用为本应用)
            BlurayPreference.setScreenDimmerServiceStatus(this, ACTION_START);

            BluraySdConfig.getInstance(this).saveBlurayStateOpen();

            Log.d("xzq", "ACTION_START: ");

            // Runs after the state is saved, so the previous owner is told to stop only once this
            // app is on.
            updateBlurayConfig(this);

        } else if (intent.getAction().equals(NOTIFICATION_START)) {
            // Rebuilds the notification first, because the NOTIFICATION_STOP branch may have
            // deleted the channel.
            showNotifyBarPush();
            // Back in the foreground that clearNotifyBarPush left, as in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notification != null
                    && !BluraySdConfig.getInstance(this).isOtherAppOpenBluray(this)) {
                startForeground(BLUE_NOTIFICATION_ID, notification);
            }
        } else if (intent.getAction().equals(NOTIFICATION_STOP)) {
            // Only the notification is cleared; its preference is not changed here.
            clearNotifyBarPush();
        } else if (intent.getAction().equals(CUSTOM_SERVICE_ACTION)) {
            //由其他应用启动，关闭本应用蓝光状态并清除通知栏
            BlurayPreference.setBlueOpenStatus(this, false);
            destroyView();
            clearNotifyBarPush();
            Log.d("xzq", "启动service成功" + getPackageName());
        }else if (intent.getAction().equals(ACTION_PAUSE_FOR_APP_INSTALL)) {
            //更新状态(关闭蓝光)
            BlurayPreference.setScreenDimmerServiceStatus(this, ACTION_PAUSE);
            pauseBluray(true);
        }
        // Set for every action that got this far, including unknown ones.
        currentStatus = intent.getAction();

        return START_STICKY;
    }


    //启动蓝光服务
    private void startView() {
        // Params and wm must exist before the views are added; any install countdown is stopped
        // because the filter is being turned on.
        if (params == null) initWindowParams();

        //开启前先停止前面的定时器
        stopTimer();

        // These flags mark views created in this call, so an already attached view is only
        // recolored and never added twice.
        boolean addViewBlue = false;
        boolean addViewLight = false;

        if (mViewBlue == null) {
            mViewBlue = new BluRayView(this);
            addViewBlue = true;
        }

        // Example: a blue value of 50 gives 0.2 + 0.4 * 0.5 = 0.4 and alpha (int) 102.0 = 102; a
        // value of 0 still gives 51, so the tint never fully vanishes.
        double blueFraction = BlurayPreference.getBlueNumber(this)/100d;
        double blueLevel = intensityMin + intensityMax * blueFraction;
        mViewBlue.setBackgroundColor(ColorHelper.getBlueColorInt((int)(blueLevel * 255)));

        if (mViewLight == null) {
            mViewLight = new BluRayView(this);
            addViewLight = true;
        }

        // Example: a light value of 100 gives 0.0 + 0.8 * 1.0 = 0.8 and alpha 204; a value of 0
        // gives alpha 0.
        double lightFraction = BlurayPreference.getLightNumber(this)/100d;
        double lightLevel = dimmerMin + dimmerMax * lightFraction;
        mViewLight.setBackgroundColor(ColorHelper.getBlackColorInt((int)(lightLevel * 255)));

        if (wm != null) {
            if (addViewBlue) wm.addView(mViewBlue, params);

            if (addViewLight) wm.addView(mViewLight, params);

        }
        BlurayPreference.setLastStartTime(this);
        Log.d(TAG, "startView: ");
    }

    /**
     * The timer is stopped first so a running countdown cannot start the filter again after the
     * stop.
     */
    private void stopBluRay() {
        stopTimer();
        updateNotifyView(false);
        destroyView();
        //更新状态
        BlurayPreference.setScreenDimmerServiceStatus(this, ACTION_STOP);
    }

    /**
     * Acts only while a countdown is in progress: resets the counter to 60, cancels the timer and
     * posts a BlurayPauseTimeEvent of -1.
     */
    private void stopTimer() {
        if (initSecond != 60 && timer != null) {
            initSecond = 60;
            timer.cancel();
            timer = null;
            EventBus.getDefault().post(new BlurayPauseTimeEvent(-1));
        }
    }

    /**
     * Hides both layers by making them transparent while leaving them attached.
     */
    private void pauseView() {

        Log.d(TAG, "pauseView: ");

        if (mViewBlue != null) {
            mViewBlue.setBackgroundColor(Color.TRANSPARENT);
        }

        if (mViewLight != null) {
            mViewLight.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    /**
     * Removes the views and nulls them, so the next startView creates and adds fresh ones.
     */
    private void destroyView() {
        if (wm != null) {
            if (mViewBlue != null) {
                wm.removeView(mViewBlue);
                mViewBlue = null;
            }
            if (mViewLight != null) {
                wm.removeView(mViewLight);
                mViewLight = null;
            }
        }
    }


    /**
     * Uses the same formula as startView, so a value of 25 gives 0.2 + 0.1 = 0.3 and alpha 76
     * after truncating 76.5; nothing happens while the overlay is off.
     */
    @Subscribe
    public void onServiceBlueEvent(ServiceBlueEvent event) {
        if (mViewBlue != null) {
            double fraction = event.number/100d;
            double level = intensityMin + intensityMax * fraction;
            mViewBlue.setBackgroundColor(ColorHelper.getBlueColorInt((int)(level * 255)));
        }
    }

    /**
     * A value of 25 gives 0.8 * 0.25 = 0.2 and alpha 51; ignored while the overlay is off.
     */
    @Subscribe
    public void onServiceLightEvent(ServiceLightEvent event) {
        if (mViewLight != null) {
            double fraction = event.number/100d;
            double level = dimmerMin + dimmerMax * fraction;
            mViewLight.setBackgroundColor(ColorHelper.getBlackColorInt((int)(level * 255)));
        }
    }

    /**
     * Pause and stop are sent back as intents, so onStartCommand applies them and records
     * currentStatus.
     */
    @Subscribe
    public void onServicePauseEvent(ServicePauseEvent event) {

        if (event == null) return;

        if (event.event.equals(ACTION_PAUSE)) {
            pauseServiceIntent();
        } else if (event.event.equals(ACTION_STOP)) {
            stopServiceIntent();
        }
    }
    @Subscribe
    public void onServiceStartEvent(ServiceStartEvent event) {

        if (event.event.equals(ACTION_START)) {
            startServiceIntent();
        }
    }

    /**
     * Only reposts or cancels the last built notification without rebuilding it; nothing happens
     * before one exists.
     */
    @Subscribe
    public void onNotificationEvent(NotificationEvent event) {

        if (notification == null || notificationManager == null) return;

        if (event == null) return;

        if (event.event.equals(NOTIFICATION_START)) {
            notificationManager.notify(BLUE_NOTIFICATION_ID, notification);

        } else if (event.event.equals(NOTIFICATION_STOP)) {
            notificationManager.cancel(BLUE_NOTIFICATION_ID);
        }
    }


    /**
     * Posts only when bluePush has been set and the event names BLUE_PUSH.
     */
    @Subscribe
    public void onBluePushEvent(BluePushEvent event) {
        Log.d("???","onBluePushEvent: ");
        if (bluePush == null || event == null) return;
        if (event.event.equals(BLUE_PUSH)) {
            notificationManager.notify(BLUE_PUSH_ID, bluePush);
            Log.d("???","onBluePushEvent: ?");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering first keeps events from reaching a destroyed service.
        EventBus.getDefault().unregister(this);
        // An install countdown would otherwise go on and restart the filter after the service
        // is gone.
        stopTimer();

        if (mViewBlue != null) {
            if (wm != null) {
                wm.removeView(mViewBlue);
                mViewBlue = null;
            }
        }

        if (mViewLight != null) {
            if (wm != null) {
                wm.removeView(mViewLight);
                mViewLight = null;
            }
        }
        //未主动停止时重新启动服务
        if (!TextUtils.isEmpty(currentStatus) && !currentStatus.equals(ACTION_STOP)) {
            try {
                Intent service = new Intent(ScreenDimmerService.this, ScreenDimmerService.class);
                startService(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This helper and the next two route EventBus commands through onStartCommand; exceptions are
     * only logged.
     */
    private void stopServiceIntent() {
        try {
            Intent service = new Intent(getApplicationContext(), ScreenDimmerService.class);
            service.setAction(ScreenDimmerService.ACTION_STOP);
            startService(service);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pauseServiceIntent() {
        try {
            Intent service = new Intent(getApplicationContext(), ScreenDimmerService.class);
            service.setAction(ScreenDimmerService.ACTION_PAUSE);
            startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startServiceIntent() {
        try {
            Intent service = new Intent(getApplicationContext(), ScreenDimmerService.class);
            service.setAction(ScreenDimmerService.ACTION_START);
            startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain start with the given action; exceptions are only logged.
     */
    public static void startService(Context context, String type) {
        try {
            Intent service = new Intent(context, ScreenDimmerService.class);
            service.setAction(type);
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void startForeGroundService(Context context, String type) {
        // The system expects startForeground soon after a foreground start. onCreate calls it
        // only when the notification is enabled and no other app runs the filter, so otherwise
        // the service is started plainly.
        if (!BlurayPreference.getNotificationOpenStatus(context)
                || BluraySdConfig.getInstance(context).isOtherAppOpenBluray(context)) {
            startService(context, type);
            return;
        }
        Intent service = new Intent(context, ScreenDimmerService.class);
        service.setAction(type);
        context.startForegroundService(service);
    }

    /**
     * The views are removed in both cases; a plain pause also shows the notification as off.
     */
    private void pauseBluray(boolean isPauseForInstall) {
        destroyView();
        if (isPauseForInstall){
            // Any earlier countdown is cancelled, so only one timer posts ticks, and the new one
            // counts the full minute.
            if (timer != null) {
                timer.cancel();
                timer = null;
                initSecond = 60;
            }
            //每秒倒计时，归零后重新开启蓝光
            final Timer countdown = new Timer();
            timer = countdown;
            // The first tick runs at once, then once per second: ticks post 60 down to 1, and
            // after the tick that posts 1 the counter is 0 and ACTION_START is sent, whose
            // startView stops the timer; if another tick runs first it posts 0, and at -1 the
            // counter resets to 60 and the timer ends itself.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new BlurayPauseTimeEvent(initSecond--));
                    if (initSecond == 0) {
                        startService(ScreenDimmerService.this,ScreenDimmerService.ACTION_START);
                    }
                    if (initSecond == -1) {
                        initSecond = 60;
                        // Its own timer: stopTimer may have cleared the field meanwhile.
                        countdown.cancel();
                        timer = null;
                    }
                }
            }, 0, 1000);
        }else {
            updateNotifyView(false);
        }
    }
}
