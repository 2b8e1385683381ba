/*
 * Background service that keeps two jobs running while it lives: an apps-changed callback
 * registered on a PackageReceiverHelperCompat, and a StatisticalUtils active report that
 * reschedules itself every minute on the main thread. Both start in onCreate and stop in
 * onDestroy. onStartCommand is not overridden, so repeated launchService calls do not add more
 * report loops.
 */
package mobi.rennovik.ezweather.lwp.commonlib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import mobi.rennovik.ezweather.lwp.commonlib.packagereceiver.OnAppsChangedCallbackCompatImpl;
import mobi.rennovik.ezweather.lwp.commonlib.packagereceiver.PackageReceiverHelperCompat;
import mobi.rennovik.ezweather.lwpanalytics.StatisticalUtils;

/**
 * Keeps the background jobs joined while the app lives: the package add/remove callback that
 * starts the clean dialogs, and the "active" report every ACTIVE_EVENT_INTERVAL (each active
 * milestone's window is five minutes wide, so one minute never misses one).
 */
public class LwpHeartService extends Service {

    /**
     * 60 × 1000 ms = 60000 ms between reports.
     */
    private static final long ACTIVE_EVENT_INTERVAL = 60 * 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PackageReceiverHelperCompat mPackageHelper;
    private PackageReceiverHelperCompat.OnAppsChangedCallbackCompat mAppsChangedCallback;

    private final Runnable mActiveRunnable = new Runnable() {
        @Override
        public void run() {
            StatisticalUtils.sendActiveEvent(LwpHeartService.this);
            // Re-posting itself keeps the loop going from the single post in onCreate until
            // removeCallbacks.
            mHandler.postDelayed(this, ACTIVE_EVENT_INTERVAL);
        }
    };

    public static void launchService(Context context) {
        // Any exception from startService is printed and dropped, so callers never see a failure.
        try {
            context.startService(new Intent(context, LwpHeartService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPackageHelper = new PackageReceiverHelperCompat(this);
        mAppsChangedCallback = new OnAppsChangedCallbackCompatImpl(getApplicationContext());
        mPackageHelper.addOnAppsChangedCallback(mAppsChangedCallback);
        // Posted without delay, so the first report is sent on the next main-loop pass.
        mHandler.post(mActiveRunnable);
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so no queued report runs after the service is gone.
        mHandler.removeCallbacks(mActiveRunnable);
        mPackageHelper.removeOnAppsChangedCallback(mAppsChangedCallback);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service lives only while it is started.
        return null;
    }
}
