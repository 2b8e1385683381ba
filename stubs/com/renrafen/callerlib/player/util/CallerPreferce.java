// Stands in for the maker's caller-screen library (not served by any registry): the package of
// the promoted caller app; none is promoted here, so it is empty.
package com.renrafen.callerlib.player.util;

import android.content.Context;

public class CallerPreferce {

    public static String getCallerPkgName(Context context) {
        return "";
    }
}
