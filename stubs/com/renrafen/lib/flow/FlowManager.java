// Stands in for the maker's promotion ("flow") library (not served by any registry): no promotion
// channel exists here, so nothing is ever shown.
package com.renrafen.lib.flow;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class FlowManager {

    private static final FlowManager INSTANCE = new FlowManager();

    public static FlowManager getInstance() {
        return INSTANCE;
    }

    public void tryCheck(Context context, String channelId) {
        Log.d("FlowManager", "check " + channelId);
    }

    public FlowChannel getFlowChannel(String channelId) {
        return new FlowChannel();
    }

    public static class FlowChannel {
        /**
         * Shows the channel's promotion if it has one; answers whether it showed anything.
         */
        public boolean tryShow(Activity activity) {
            return false;
        }
    }
}
