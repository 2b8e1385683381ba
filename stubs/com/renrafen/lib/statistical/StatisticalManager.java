// Stands in for the maker's statistics library (not served by any registry): sends an event to
// every channel whose type bit is set in the tag, and keeps each event in logcat.
package com.renrafen.lib.statistical;

import android.content.Context;
import android.util.Log;

import com.renrafen.lib.statistical.facebook.FacebookEvent;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;
import com.renrafen.lib.statistical.umeng.UmengEvent;

import java.util.Map;

public class StatisticalManager {

    public static final String TAG = "lib_statistical_tag";
    private static final StatisticalManager INSTANCE = new StatisticalManager();

    public static StatisticalManager getInstance() {
        return INSTANCE;
    }

    public void sendEvent(Context context, int tag, String eventName) {
        sendEvent(context, tag, eventName, null);
    }

    public void sendEvent(Context context, int tag, String eventName, Map<String, String> params) {
        Log.d(TAG, "event " + eventName + " " + (params == null ? "{}" : params) + " tag " + tag);
        UmengEvent umeng = UmengEvent.getInstance();
        if ((tag & umeng.getType()) != 0) {
            umeng.sendEvent(context, eventName, params);
        }
        FirebaseEvent firebase = FirebaseEvent.getInstance(context);
        if ((tag & firebase.getType()) != 0) {
            firebase.sendEvent(eventName, params);
        }
        FacebookEvent facebook = FacebookEvent.getInstance();
        if ((tag & facebook.getType()) != 0) {
            facebook.sendEvent(eventName, params);
        }
    }
}
