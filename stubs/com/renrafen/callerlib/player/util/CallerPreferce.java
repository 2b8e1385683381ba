// Stands in for the maker's caller-screen library (not served by any registry): the package of
// the promoted caller app, empty until one is promoted.
package com.renrafen.callerlib.player.util;

import android.content.Context;

public class CallerPreferce {

    private static final String PREF_NAME = "caller_lib_preferences";
    private static final String KEY_CALLER_PKG = "caller_pkg_name";

    public static String getCallerPkgName(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_CALLER_PKG, "");
    }
}
