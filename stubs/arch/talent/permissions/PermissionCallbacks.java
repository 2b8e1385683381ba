// Stands in for the arch.talent permissions library (not served by any registry): the answer to a
// permission request.
package arch.talent.permissions;

import android.support.annotation.NonNull;

import java.util.List;

public interface PermissionCallbacks {

    /**
     * Every requested permission is granted; isGrantedUpToNow is true when they all were already
     * granted and nobody was asked.
     */
    void onPermissionGranted(int requestCode, @NonNull List<String> grantedPermissions, boolean isGrantedUpToNow);

    /**
     * At least one permission was refused; onlyOKPermissions are the ones granted.
     */
    void onPermissionDenied(int requestCode, @NonNull List<String> deniedPermissions, @NonNull List<String> onlyOKPermissions);
}
