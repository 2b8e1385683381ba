/*
 * Logs the action of each received broadcast to the auto-test log, then strips the prefix tested
 * below from the action on Android O and later. On boot completed it starts LwpHeartService only
 * below O. It writes a reboot test log on every version.
 */
package mobi.rennovik.ezweather.lwp.commonlib.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.autotestlib.AutoTestManger;

import java.util.HashMap;

import mobi.rennovik.ezweather.lwp.commonlib.LwpHeartService;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

/**
 * 开机广播：8.0 以下启动 LwpHeartService
 */
public class PhoneStateBroadCastReceiver extends BroadcastReceiver {

    private String TAG = PhoneStateBroadCastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Log.d("xzq","onReceive: "+action+context.getPackageName());
        HashMap<String, String> intentDataMap = new HashMap<>();
        intentDataMap.put("action", action);
        // The raw action is logged before the prefix is stripped, so the test log shows it exactly
        // as received.
        AutoTestManger.saveTestLogOnly(context, "ACTION_BOOT_COMPLETED", intentDataMap);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (action.contains("amber_")) {
                action = action.substring("amber_".length());
            }
        }

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d(TAG, "action:" + intent.getAction());
            // Any exception from startService is caught and printed, so the reboot test log below
            // is still written.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try {
                    context.startService(new Intent(context, LwpHeartService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LwpStatistics.saveAndShowTestLog(context, "test_reboot_success");
        }
    }

}
