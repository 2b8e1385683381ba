/*
 * Reports retention milestones by comparing the current time with the first-open time read from
 * LockerPreferences. sendActiveEvent catches a milestone only when it is called inside that
 * milestone's window, so it relies on repeated calls. Each call reports at most one milestone and
 * saves that milestone's flag so it is not reported again, then logs the elapsed time.
 */
package mobi.rennovik.ezweather.lwpanalytics;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.renrafen.amberutils.LockerPreferences;
import com.renrafen.amberutils.ToolUtils;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;

import java.util.HashMap;

public class StatisticalUtils {
    public static void sendActiveEvent(Context context) {
        LockerPreferences lockerPreferences = new LockerPreferences(context);
        String value = null;
        String key = "active_time";
        String event = "active";
        // Milestones are tested from longest to shortest: 30D, 14D, 7D, 24H, 1H and 10M. Each
        // fires only while its flag is unset and the elapsed time lies between 3 minutes before
        // and 2 minutes after the target. For example, 30 days is 43200 minutes, so the window
        // runs from 43197 to 43202 minutes. A milestone missed by every call in its window is
        // never sent.
        if (!lockerPreferences.readActive30DFlg() && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() >= 30 * DateUtils.DAY_IN_MILLIS - 3 * DateUtils.MINUTE_IN_MILLIS && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() <= 30 * DateUtils.DAY_IN_MILLIS + 2 * DateUtils.MINUTE_IN_MILLIS) {
            lockerPreferences.saveActive30DFlg();
            value = "30D";
        } else if (!lockerPreferences.readActive14DFlg() && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() >= 14 * DateUtils.DAY_IN_MILLIS - 3 * DateUtils.MINUTE_IN_MILLIS && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() <= 14 * DateUtils.DAY_IN_MILLIS + 2 * DateUtils.MINUTE_IN_MILLIS) {
            value = "14D";
            lockerPreferences.saveActive14DFlg();
        } else if (!lockerPreferences.readActive7DFlg() && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() >= 7 * DateUtils.DAY_IN_MILLIS - 3 * DateUtils.MINUTE_IN_MILLIS && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() <= 7 * DateUtils.DAY_IN_MILLIS + 2 * DateUtils.MINUTE_IN_MILLIS) {
            lockerPreferences.saveActive7DFlg();
            value = "7D";
        } else if (!lockerPreferences.readActive24HFlg() && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() >= DateUtils.DAY_IN_MILLIS - 3 * DateUtils.MINUTE_IN_MILLIS && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() <= DateUtils.DAY_IN_MILLIS + 2 * DateUtils.MINUTE_IN_MILLIS) {
            value = "24H";
            lockerPreferences.saveActive24HFlg();
        } else if (!lockerPreferences.readActive1HFlg() && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() >= DateUtils.HOUR_IN_MILLIS - 3 * DateUtils.MINUTE_IN_MILLIS && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() <= DateUtils.HOUR_IN_MILLIS + 2 * DateUtils.MINUTE_IN_MILLIS) {
            value = "1H";
            lockerPreferences.saveActive1HFlg();
        } else if (!lockerPreferences.readActive10MFlg() && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() >= 10 * DateUtils.MINUTE_IN_MILLIS - 3 * DateUtils.MINUTE_IN_MILLIS && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() <= 10 * DateUtils.MINUTE_IN_MILLIS + 2 * DateUtils.MINUTE_IN_MILLIS) {
            value = "10M";
            lockerPreferences.saveActive10MFlg();
        }

        // An empty value means no window matched. In that case no event is sent and the is_used
        // user property is not updated.
        if (!TextUtils.isEmpty(value)) {
            HashMap<String, String> params = new HashMap<>(1);
            params.put(key, value);
            FirebaseEvent.getInstance(context).updateUserProperty("is_used", "" + ToolUtils.wallpaperUsed(context));
            LwpStatistics.sendEvent(context, event, params);
        }

        // Elapsed whole minutes, truncated. When the time is 60 minutes or more, the log splits it
        // into hours and minutes; for example, 125 minutes is logged as 2 hours and 5 minutes.
        int time = (int) ((System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime()) / DateUtils.MINUTE_IN_MILLIS);
        String string = "已保活" + time + "分钟";
        if (time >= 60) {
            string = time / 60 + "小时" + time % 60 + "分钟";
        }
        Log.d("lib_statistical_tag", "报活日志: " + string);
    }
}
