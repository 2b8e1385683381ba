/*
 * Wraps the private mul_store SharedPreferences file with one getter and one setter per key.
 * Setters use apply, so a value is readable in memory at once and is written to disk in the
 * background. When never written, both strings read as empty and the count reads as 0.
 */
package mobi.rennovik.ezweather.widget.mul_store.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the apply-success screen keeps between shows: the top widgets still to promote, the ids
 * already promoted and how often it was shown.
 */
public class StorePreference {
    private static final String NAME = "mul_store";
    /**
     * A JSON string written by the caller; this class only stores it and never parses it.
     */
    private static final String KEY_TOP_WIDGET_DATA = "top_widget_data";
    /**
     * Stored as a single string whose format the callers decide.
     */
    private static final String KEY_HAVE_SHOW_WIDGET_ID = "have_show_widget_id";
    private static final String KEY_SHOW_APPLY_SUCCESS_COUNT = "show_apply_success_count";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getTopWidgetData(Context context) {
        return get(context).getString(KEY_TOP_WIDGET_DATA, "");
    }

    public static void setTopWidgetData(Context context, String json) {
        get(context).edit().putString(KEY_TOP_WIDGET_DATA, json).apply();
    }

    public static String getHaveShowWidgetId(Context context) {
        return get(context).getString(KEY_HAVE_SHOW_WIDGET_ID, "");
    }

    public static void setHaveShowWidgetId(Context context, String ids) {
        get(context).edit().putString(KEY_HAVE_SHOW_WIDGET_ID, ids).apply();
    }

    public static int getShowApplySuccessCount(Context context) {
        return get(context).getInt(KEY_SHOW_APPLY_SUCCESS_COUNT, 0);
    }

    public static void setShowApplySuccessCount(Context context, int count) {
        get(context).edit().putInt(KEY_SHOW_APPLY_SUCCESS_COUNT, count).apply();
    }
}
