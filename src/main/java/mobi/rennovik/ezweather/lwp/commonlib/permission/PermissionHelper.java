/*
 * Asks for storage permissions through the PermissionsDog chain, plus camera when the engine type
 * code is 2, and reports the outcome to a PermissionCallBack as a single boolean. Before the
 * request it records which of those permissions are still missing and logs a show event for
 * storage. The grant callback reuses that list and the same first-flag map to log an allow event.
 * checkHasAllPermission picks its permission set by the same engine-type rule, so both methods
 * agree on what "all" means.
 */
package mobi.rennovik.ezweather.lwp.commonlib.permission;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import arch.talent.permissions.PermissionCallbacks;
import arch.talent.permissions.PermissionGroups;
import arch.talent.permissions.PermissionsDog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.rennovik.ezweather.lwp.commonlib.constants.BaseConstants;
import mobi.rennovik.ezweather.lwp.commonlib.permission.callback.PermissionCallBack;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

public class PermissionHelper {
    private static final String TAG = "PermissionHelper";

    /**
     * The set used when the engine needs the camera; the next constant is the same set without it.
     */
    public static final String[] LWP_ALL_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    public static final String[] LWP_NO_CAMERA_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void requestAllPermission(final Context context, boolean isFirst, final PermissionCallBack callBack) {
        boolean isNeedCamera = BaseConstants.ENGINE_TYPE_CODE == 2;
        final List<String> permList = new ArrayList<>();
        String[] permissions;
        if (isNeedCamera) {
            permissions = LWP_ALL_PERMISSIONS;
        } else {
            permissions = LWP_NO_CAMERA_PERMISSIONS;
        }

        // Each permission is checked on its own, so permList holds exactly the missing ones; it
        // drives only the analytics events, not what is requested.
        for (String permissionName : permissions) {
            if (!PermissionsDog.hasPermissions(context, new String[]{permissionName})) {
                permList.add(permissionName);
            }
        }

        // A single map holding whether this is the first request, shared by the show events here
        // and the allow events in the callback.
        final HashMap<String, String> map = new HashMap<>(1);
        map.put("first", String.valueOf(isFirst));
        if (permList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            LwpStatistics.sendEvent(context, LwpStatistics.EVENT_STORE_PERMISS_SHOW, map);
        }
        if (permList.contains(Manifest.permission.READ_PHONE_STATE)) {
            LwpStatistics.sendEvent(context, LwpStatistics.EVENT_PHONE_PERMISS_SHOW, map);
        }

        // Requests the full chosen set, including permissions that are already held.
        PermissionsDog.getDefault().newChain(context)
                .accessBelowApi23(false)
                .accurateCompatEnable(false)
                .rationaleBundle(null)
                .maxRetryCount(0)
                .maxRationCount(0)
                .appSettingsBundle(null)
                .noticeOnDeniedPermanently(false)
                .showRationAutomic(true)
                .requestPermissions(isNeedCamera ? LWP_ALL_PERMISSIONS : LWP_NO_CAMERA_PERMISSIONS)
                .ignoreExceptions()
                .runOnGrantedBeforeRequest(null)
                .rationCallbacks(null)
                .callback(new PermissionCallbacks() {
                    @Override
                    public void onPermissionGranted(int requestCode, @NonNull List<String> grantedPermissions, boolean isGrantedUpToNow) {
                        Log.d(TAG, "onPermissionGranted: ");
                        // Allow is logged only if storage was missing before the request and the
                        // whole storage group is held now, so users who already had it are not
                        // counted.
                        if (permList.contains(Manifest.permission.READ_EXTERNAL_STORAGE) &&  PermissionsDog.hasPermissions(context, PermissionGroups.STORAGE)) {
                            LwpStatistics.sendEvent(context, LwpStatistics.EVENT_STORE_PERMISS_ALLOW, map);
                        }
                        if (permList.contains(Manifest.permission.READ_PHONE_STATE) && PermissionsDog.hasPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE})) {
                            LwpStatistics.sendEvent(context, LwpStatistics.EVENT_PHONE_PERMISS_ALLOW, map);
                        }
                        // Any grant callback reports true to the caller, whichever permissions it
                        // lists.
                        callBack.onGrantResult(true);
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, @NonNull List<String> deniedPermissions, @NonNull List<String> onlyOKPermissions) {
                        Log.d(TAG, "onPermissionDenied: ");
                        // Any denial reports false; the denied lists are not passed on.
                        callBack.onGrantResult(false);
                    }
                })
                .build()
                .request();
    }

    public static boolean checkHasAllPermission(Context context) {
        //仅当 ENGINE_TYPE_CODE 为 2 时需要 Camera 权限
        boolean isNeedCamera = BaseConstants.ENGINE_TYPE_CODE == 2;
        // True only if every permission in the chosen set is held.
        return PermissionsDog.hasPermissions(context, isNeedCamera ? LWP_ALL_PERMISSIONS : LWP_NO_CAMERA_PERMISSIONS);
    }

}
