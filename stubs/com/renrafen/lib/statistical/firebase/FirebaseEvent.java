// Stands in for the maker's statistics library (not served by any registry): the Firebase
// Analytics channel; no Firebase SDK is served here, so events and user properties are logged.
package com.renrafen.lib.statistical.firebase;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FirebaseEvent {

    public static final int TYPE = 2;
    private static final String TAG = "FirebaseEvent";
    private static final FirebaseEvent INSTANCE = new FirebaseEvent();

    public static FirebaseEvent getInstance(Context context) {
        return INSTANCE;
    }

    public int getType() {
        return TYPE;
    }

    public void sendEvent(String eventName, Map<String, String> params) {
        Log.d(TAG, eventName + " " + params);
    }

    public void updateUserProperty(String name, String value) {
        Log.d(TAG, "user property " + name + "=" + value);
    }
}
