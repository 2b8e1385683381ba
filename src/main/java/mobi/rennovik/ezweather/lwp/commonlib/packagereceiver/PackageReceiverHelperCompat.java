/*
 * Wraps each OnAppsChangedCallbackCompat in a LauncherApps.Callback that drops the UserHandle and
 * forwards the package names. The pair is kept in a map so removal can unregister the same
 * wrapper. Registration happens only on API 26 and up; below that, add does nothing and remove
 * finds no entry. The map holds one wrapper per callback, so adding the same callback twice
 * registers it once.
 */
package mobi.rennovik.ezweather.lwp.commonlib.packagereceiver;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.os.Build;
import android.os.UserHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * Package add/remove callbacks. From Android 8 the manifest receiver no longer gets these
 * broadcasts, so there they come from LauncherApps; below it PackageReceiver handles them and
 * this helper registers nothing.
 */
public class PackageReceiverHelperCompat {

    public interface OnAppsChangedCallbackCompat {
        void onPackageAdded(String pkgName);

        void onPackageRemoved(String pkgName);

        void onPackageChanged(String pkgName);

        void onPackagesAvailable(String[] pkgNames, boolean isSdAvailable);

        void onPackagesUnavailable(String[] pkgNames, boolean isSdAvailable);
    }

    private final Context mContext;
    /**
     * Keyed by the caller's callback; the callback's equals and hashCode decide what counts as a
     * duplicate.
     */
    private final Map<OnAppsChangedCallbackCompat, LauncherApps.Callback> mCallbacks = new HashMap<>();

    public PackageReceiverHelperCompat(Context context) {
        // Keeps the application context, so a helper made from an activity does not hold that
        // activity.
        mContext = context.getApplicationContext();
    }

    public void addOnAppsChangedCallback(OnAppsChangedCallbackCompat callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !mCallbacks.containsKey(callback)) {
            LauncherApps.Callback wrapped = wrap(callback);
            // The wrapper is registered before it is stored; if registerCallback throws, nothing
            // is put in the map.
            getLauncherApps().registerCallback(wrapped);
            mCallbacks.put(callback, wrapped);
        }
    }

    public void removeOnAppsChangedCallback(OnAppsChangedCallbackCompat callback) {
        // Returns null for a callback never added, or added below O, so nothing is unregistered in
        // that case.
        LauncherApps.Callback wrapped = mCallbacks.remove(callback);
        if (wrapped != null) {
            getLauncherApps().unregisterCallback(wrapped);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private LauncherApps getLauncherApps() {
        return (LauncherApps) mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static LauncherApps.Callback wrap(final OnAppsChangedCallbackCompat callback) {
        return new LauncherApps.Callback() {
            @Override
            public void onPackageRemoved(String packageName, UserHandle user) {
                callback.onPackageRemoved(packageName);
            }

            @Override
            public void onPackageAdded(String packageName, UserHandle user) {
                callback.onPackageAdded(packageName);
            }

            @Override
            public void onPackageChanged(String packageName, UserHandle user) {
                callback.onPackageChanged(packageName);
            }

            @Override
            public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
                // The replacing flag is passed on as isSdAvailable.
                callback.onPackagesAvailable(packageNames, replacing);
            }

            @Override
            public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
                callback.onPackagesUnavailable(packageNames, replacing);
            }
        };
    }
}
