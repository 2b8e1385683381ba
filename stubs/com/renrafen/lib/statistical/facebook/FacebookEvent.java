// Stands in for the maker's statistics library (not served by any registry): the Facebook
// events channel; no Facebook SDK is served here, so events are logged.
package com.renrafen.lib.statistical.facebook;

import android.util.Log;

import java.util.Map;

public class FacebookEvent {

    public static final int TYPE = 4;
    private static final FacebookEvent INSTANCE = new FacebookEvent();

    public static FacebookEvent getInstance() {
        return INSTANCE;
    }

    public int getType() {
        return TYPE;
    }

    public void sendEvent(String eventName, Map<String, String> params) {
        Log.d("FacebookEvent", eventName + " " + params);
    }
}
