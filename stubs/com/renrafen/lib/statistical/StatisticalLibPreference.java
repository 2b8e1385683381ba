// Stands in for the maker's statistics library (not served by any registry): the user's privacy
// consent as the privacy dialogs record it.
package com.renrafen.lib.statistical;

import android.content.Context;
import android.content.SharedPreferences;

public class StatisticalLibPreference {

    private static final String PREF_NAME = "lib_statistical_preferences";
    private static final String KEY_PRIVACY_SHOWED = "privacy_dialog_showed";
    private static final String KEY_PRIVACY_CONSENT = "privacy_consent";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean hasShowedPrivacyDialog(Context context) {
        return prefs(context).getBoolean(KEY_PRIVACY_SHOWED, false);
    }

    /**
     * Records the user's answer to a privacy dialog.
     */
    public static void savePrivacyConsent(Context context, boolean consent) {
        prefs(context).edit().putBoolean(KEY_PRIVACY_SHOWED, true)
                .putBoolean(KEY_PRIVACY_CONSENT, consent).apply();
    }
}
