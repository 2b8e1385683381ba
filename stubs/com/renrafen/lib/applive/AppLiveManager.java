// Stands in for the maker's keep-alive library (not served by any registry): it keeps no
// foreground notification here, so there is none to close.
package com.renrafen.lib.applive;

import android.content.Context;

public class AppLiveManager {

    private static AppLiveManager instance;

    public static synchronized AppLiveManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppLiveManager();
        }
        return instance;
    }

    public void closeFrontNotification() {
    }
}
