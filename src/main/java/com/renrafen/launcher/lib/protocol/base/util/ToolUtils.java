/*
 * Converts dp to pixels by passing the context's display metrics to Utilities.pxFromDp.
 */
package com.renrafen.launcher.lib.protocol.base.util;

import android.content.Context;

import com.renrafen.launcher.lib.protocol.skin.Utilities;

public class ToolUtils {
    public static int dp2px(Context context, float dp) {
        return Utilities.pxFromDp(dp, context.getResources().getDisplayMetrics());
    }
}
