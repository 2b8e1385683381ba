package com.renrafen.scratch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renrafen.lib.statistical.StatisticalLibPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Locale;

import mobi.rennovik.ezweather.lwp.commonlib.activity.LwpStoreActivity;
import mobi.rennovik.ezweather.lwp.commonlib.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StubsScratchRun {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Locale.setDefault(Locale.GERMANY);
        boolean grant = Boolean.getBoolean("grant");
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper();
        System.out.println("RC default=" + FirebaseRemoteConfig.getInstance().getString("lwp_show_full_screen_ad")
                + " other='" + FirebaseRemoteConfig.getInstance().getString("x") + "'");
        LwpStoreActivity a = Robolectric.buildActivity(LwpStoreActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("DIALOG " + (d == null ? null : shadowOf(d).getTitle() + " showing=" + d.isShowing()));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("SHOWED " + StatisticalLibPreference.hasShowedPrivacyDialog(a));
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        System.out.println("REQ " + (req == null ? null : req.requestCode + " " + Arrays.toString(req.requestedPermissions)));
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        }
        int r = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{r, r});
        ShadowLooper.idleMainLooper();
        System.out.println("FRAGMENTS " + a.getSupportFragmentManager().getFragments());
    }
}
