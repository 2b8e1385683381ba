/*
 * On any broadcast, this receiver cancels the alarm whose PendingIntent targets it with request
 * code 9 and no extras. Rebuilding a PendingIntent with the same component and request code lets
 * AlarmManager match and cancel that alarm.
 */
package mobi.rennovik.ezweather.lwp.commonlib.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到广播后取消自身对应的定时任务
 */
public class FbConversionBroadcastReceiver extends BroadcastReceiver {

    public static final int ALARM_REQUEST_CODE = 9;
    public static final String PREF_CONVERSION_KEY = "fbConversionPurchase";

    /**
     * Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000. This fits in int before widening
     * to long.
     */
    public static final long ALARM_REFUND_DELAY_WINDOW = 2 * 60 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Exceptions from cancelling are swallowed, so onReceive does not throw.
            cancelAlarm(context);
        } catch (Exception e) {
        }
    }

    public void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(getAlarmPendingIntent(context));
        }
    }

    private PendingIntent getAlarmPendingIntent(Context context) {
        Intent i = new Intent(context, FbConversionBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, i, 0);
    }
}
