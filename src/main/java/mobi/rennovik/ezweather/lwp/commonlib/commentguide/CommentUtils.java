/*
 * Decides when the first rating dialog appears and keeps its bookkeeping in LwpPreference. The
 * automatic path shows RatingDialog only if all three checks pass: the user has not finished or
 * declined rating, the device country is outside a fixed list, and at least two days have passed
 * since the last show. The settings path skips all three checks. Both paths store the show time,
 * increase a persistent show counter and send a page-view event tagged with that count.
 */
package mobi.rennovik.ezweather.lwp.commonlib.commentguide;

import android.content.Context;
import android.text.format.DateUtils;

import com.renrafen.amberutils.LwpPreference;

import java.util.HashMap;
import java.util.Locale;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

public class CommentUtils {

    /**
     * Country codes where the automatic prompt is suppressed; a new array is built on each call.
     */
    private static String[] getLimitCountry() {
        return new String[]{"iq", "id", "br", "in", "pe", "pk", "dz", "pt", "th", "jp", "sw"};
    }

    /**
     * Returns false when the default locale's country matches any listed code, ignoring case, and
     * true otherwise.
     */
    public static boolean isAllowed() {
        String currentCountry = Locale.getDefault().getCountry();
        for (String country : getLimitCountry()) {
            if (currentCountry.equalsIgnoreCase(country)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 展示评论弹窗
     */
    public static void showCommentDialog(Context context, String type) {
        LwpPreference lwpPreference = new LwpPreference(context);
        if (!lwpPreference.getCommentStatus() && isAllowed()) {
            long lastTime = lwpPreference.getLastDialogShow();
            long currentTime = System.currentTimeMillis();
            long time = currentTime - lastTime;
            long twoDays = 2 * DateUtils.DAY_IN_MILLIS;
            // A lastTime of 0 means no show was ever stored. Example: a show at 10:00 on day one
            // allows the next show no earlier than 10:00 on day three; at 47 hours the elapsed
            // time is below twoDays and nothing happens.
            if (lastTime == 0 || time >= twoDays) {
                RatingDialog dialog = new RatingDialog(context);
                dialog.show();
                lwpPreference.saveLastDialogShow(System.currentTimeMillis());
                int dialogShowCount = lwpPreference.getDialogShowCount();
                dialogShowCount++;
                lwpPreference.saveDialogShowCount(dialogShowCount);
                HashMap<String, String> map = new HashMap<>();
                // The event value joins the updated count and the caller's type; for example, the
                // third show with type "home" gives "3_home".
                map.put("times_type", dialogShowCount + "_" + type);
                LwpStatistics.sendEvent(context, LwpStatistics.EVENT_RATE1_PV, map);
            }
        }
    }

    /**
     * Shows the dialog unconditionally but still stores the timestamp, so the automatic prompt
     * then waits another two days; the event suffix is fixed to setting.
     */
    public static void showSettingRating(Context context) {
        LwpPreference lwpPreference = new LwpPreference(context);
        RatingDialog dialog = new RatingDialog(context);
        dialog.show();
        lwpPreference.saveLastDialogShow(System.currentTimeMillis());
        int dialogShowCount = lwpPreference.getDialogShowCount();
        dialogShowCount++;
        lwpPreference.saveDialogShowCount(dialogShowCount);
        HashMap<String, String> map = new HashMap<>();
        map.put("times_type", dialogShowCount + "_setting");
        LwpStatistics.sendEvent(context, LwpStatistics.EVENT_RATE1_PV, map);
    }
}
