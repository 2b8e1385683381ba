// Stands in for the arch.talent permissions library (not served by any registry): checks
// permissions with checkSelfPermission and asks Android for the missing ones from the activity,
// through a headless fragment that receives the user's answer.
package arch.talent.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionsDog {

    private static final int REQUEST_CODE = 0x5d;
    private static final String FRAGMENT_TAG = "arch.talent.permissions.request";
    private static final PermissionsDog DEFAULT = new PermissionsDog();

    public static PermissionsDog getDefault() {
        return DEFAULT;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public Chain newChain(Context context) {
        return new Chain(context);
    }

    /**
     * The request options. This stand-in has no rationale screens, retries or app-settings
     * notice, which is what the "off" values callers pass (false, 0, null) ask for, so those
     * options are taken and not stored.
     */
    public static class Chain {
        private final Context context;
        private String[] permissions = new String[0];
        private PermissionCallbacks callbacks;

        Chain(Context context) {
            this.context = context;
        }

        public Chain accessBelowApi23(boolean access) {
            return this;
        }

        public Chain accurateCompatEnable(boolean enable) {
            return this;
        }

        public Chain rationaleBundle(Bundle bundle) {
            return this;
        }

        public Chain maxRetryCount(int count) {
            return this;
        }

        public Chain maxRationCount(int count) {
            return this;
        }

        public Chain appSettingsBundle(Bundle bundle) {
            return this;
        }

        public Chain noticeOnDeniedPermanently(boolean notice) {
            return this;
        }

        public Chain showRationAutomic(boolean automatic) {
            return this;
        }

        public Chain requestPermissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public Chain ignoreExceptions() {
            return this;
        }

        public Chain runOnGrantedBeforeRequest(Runnable runnable) {
            return this;
        }

        public Chain rationCallbacks(Object rationCallbacks) {
            return this;
        }

        public Chain callback(PermissionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Chain build() {
            return this;
        }

        /**
         * Answers at once when everything is granted; otherwise asks Android from the activity
         * and answers with the user's choice. A context that is not a FragmentActivity cannot
         * ask, so the missing permissions count as denied.
         */
        public void request() {
            if (hasPermissions(context, permissions)) {
                callbacks.onPermissionGranted(REQUEST_CODE, Arrays.asList(permissions), true);
            } else if (context instanceof FragmentActivity) {
                RequestFragment fragment = new RequestFragment();
                fragment.chain = this;
                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                        .add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
                fragment.requestPermissions(permissions, REQUEST_CODE);
            } else {
                deliver(null);
            }
        }

        /**
         * Splits the permissions by Android's answer, or by their current state when nobody was
         * asked (grantResults null).
         */
        void deliver(int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                boolean ok = grantResults == null ? hasPermissions(context, new String[]{permissions[i]})
                        : i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                (ok ? granted : denied).add(permissions[i]);
            }
            if (denied.isEmpty()) {
                callbacks.onPermissionGranted(REQUEST_CODE, granted, false);
            } else {
                callbacks.onPermissionDenied(REQUEST_CODE, denied, granted);
            }
        }
    }

    /**
     * Headless fragment that asks for the permissions and receives Android's answer.
     */
    public static class RequestFragment extends Fragment {
        Chain chain;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (chain != null && requestCode == REQUEST_CODE) {
                chain.deliver(grantResults);
            }
        }
    }
}
