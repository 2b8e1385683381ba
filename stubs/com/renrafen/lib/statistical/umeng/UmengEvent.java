// Stands in for the maker's statistics library (not served by any registry): the Umeng channel,
// sent through the real Umeng MobclickAgent.
package com.renrafen.lib.statistical.umeng;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengEvent {

    public static final int TYPE = 1;
    private static final UmengEvent INSTANCE = new UmengEvent();

    public static UmengEvent getInstance() {
        return INSTANCE;
    }

    public int getType() {
        return TYPE;
    }

    public void sendEvent(Context context, String eventName, Map<String, String> params) {
        Log.d("UmengEvent", eventName + " " + params);
        if (params == null) {
            MobclickAgent.onEvent(context, eventName);
        } else {
            MobclickAgent.onEvent(context, eventName, params);
        }
    }
}
