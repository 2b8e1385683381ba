// Stands in for the maker's lib tools (not served by any registry): display width and dp to px.
package com.renrafen.lib.tools;

import android.content.Context;

import com.renrafen.launcher.lib.protocol.skin.Utilities;

public class ToolUtils {

    public static int getDisplayWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        return Utilities.pxFromDp(dp, context.getResources().getDisplayMetrics());
    }
}
