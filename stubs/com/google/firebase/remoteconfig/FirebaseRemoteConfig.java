// Stands in for Firebase Remote Config (firebase-config is not served by any registry here):
// defaults are kept in SharedPreferences, as the real one keeps them across starts; there is no
// remote config server, so fetch() always fails and there is never a fetched value to activate.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String PREF_NAME = "firebase_remote_config";
    private static final String DEFAULT_PREFIX = "default_";

    private final SharedPreferences sp;

    private FirebaseRemoteConfig(Context context) {
        sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Like the real one it needs no Context: it is bound to the running application, whose
     * preferences hold all its state.
     */
    public static FirebaseRemoteConfig getInstance() {
        return new FirebaseRemoteConfig(currentApplication());
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
    }

    public void setDefaults(Map<String, Object> defaults) {
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            editor.putString(DEFAULT_PREFIX + entry.getKey(), String.valueOf(entry.getValue()));
        }
        editor.apply();
    }

    /**
     * The key's default, else "" (no value is ever fetched and activated).
     */
    public String getString(String key) {
        return sp.getString(DEFAULT_PREFIX + key, "");
    }

    /**
     * No remote config server exists here, so the task fails and nothing is fetched.
     */
    public Task<Void> fetch() {
        return Tasks.forException(new Exception("remote config server not reachable"));
    }

    /**
     * Activates the last fetched values; as no fetch succeeds, there are none and this answers false.
     */
    public boolean activateFetched() {
        return false;
    }
}
