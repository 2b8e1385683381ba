// Stands in for the maker's statistics library (not served by any registry): GDPR and privacy
// consent as plain AlertDialogs that record the answer.
package com.renrafen.lib.statistical.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renrafen.lib.statistical.StatisticalLibPreference;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import mobi.rennovik.weather.R;

public class PrivacyManager {

    /** onDismissed state: no dialog was needed. */
    public static final int STATE_NO_DIALOG = 0;
    /** onDismissed state: the user agreed. */
    public static final int STATE_AGREED = 1;
    /** onDismissed state: the user declined. */
    public static final int STATE_DECLINED = 2;

    /** EU members, the other EEA states and the United Kingdom. */
    private static final List<String> EEA_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB");

    private static final PrivacyManager INSTANCE = new PrivacyManager();

    public static PrivacyManager getInstance() {
        return INSTANCE;
    }

    public boolean isEEAUser(Context context) {
        return EEA_COUNTRIES.contains(Locale.getDefault().getCountry().toUpperCase(Locale.US));
    }

    /**
     * Asks an EEA user for consent; anyone else gets no dialog and onDismissed at once.
     */
    public void showGDPRDialog(Activity activity, IPrivacyDialogListener listener) {
        if (isEEAUser(activity)) {
            showGDPRDialogNow(activity, listener);
        } else {
            listener.onDismissed(STATE_NO_DIALOG);
        }
    }

    public void showGDPRDialogNow(Activity activity, IPrivacyDialogListener listener) {
        showConsentDialog(activity, R.string.privacy_gdpr_title, R.string.privacy_gdpr_message, listener);
    }

    public void showPrivacyDialogNow(Activity activity, IPrivacyDialogListener listener) {
        showConsentDialog(activity, R.string.privacy_policy_title, R.string.privacy_policy_message, listener);
    }

    private void showConsentDialog(final Activity activity, int title, int message, final IPrivacyDialogListener listener) {
        final int[] state = {STATE_DECLINED};
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                state[0] = which == DialogInterface.BUTTON_POSITIVE ? STATE_AGREED : STATE_DECLINED;
                StatisticalLibPreference.savePrivacyConsent(activity, state[0] == STATE_AGREED);
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_agree, answer)
                .setNegativeButton(R.string.privacy_disagree, answer)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onDismissed(state[0]);
                    }
                })
                .create();
        dialog.show();
        listener.onShow();
    }

    public interface IPrivacyDialogListener {
        void onShow();

        void onDismissed(int state);
    }
}
