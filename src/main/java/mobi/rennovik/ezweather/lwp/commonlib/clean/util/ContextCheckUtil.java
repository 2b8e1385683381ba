package mobi.rennovik.ezweather.lwp.commonlib.clean.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class ContextCheckUtil {

    /**
     * False for a null context and for an activity that is finishing or already destroyed.
     */
    public static boolean canExec(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }
}
