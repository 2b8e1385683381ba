// Stands in for the maker's auto-test library (not served by any registry): test logs go to logcat.
package com.renrafen.lib.autotestlib;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AutoTestManger {

    public static void saveTestLogOnly(Context context, String key, Map<String, String> value) {
        Log.d("AutoTestManger", key + " " + value);
    }
}
