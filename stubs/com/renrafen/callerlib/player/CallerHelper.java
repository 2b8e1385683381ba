// Stands in for the maker's caller-screen library (not served by any registry): opens the caller
// app once it is installed.
package com.renrafen.callerlib.player;

import android.content.Context;
import android.content.Intent;

import com.renrafen.callerlib.player.util.CallerPreferce;

public class CallerHelper {

    /**
     * Starts the caller package's launch activity, if it has one.
     */
    public static void startCaller(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(CallerPreferce.getCallerPkgName(context));
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
