/*
 * Every launch ends by opening LwpStoreActivity and finishing this activity. On a first launch it
 * records the screen-on time, sends first-open and gyroscope statistics, clears the first-open
 * flag, and sets a remote-config default. It then starts an asynchronous fetch and leaves without
 * waiting. Later launches send a not-first-open event and pass at most one screen-dimmer setting
 * extra from the incoming intent to the store. onActivityResult reopens the store with a success
 * flag after a wallpaper-setting result.
 */
package mobi.rennovik.ezweather.lwp.commonlib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.renrafen.amberutils.LockerPreferences;
import com.renrafen.amberutils.ToolUtils;
import com.renrafen.blurayfilterlib.BlurayPreference;
import com.renrafen.blurayfilterlib.service.ScreenDimmerService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import mobi.rennovik.ezweather.lwp.commonlib.utils.LwpUtils;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

/**
 * 启动页：首次打开时上报统计并拉取远程配置，之后跳转到 LwpStoreActivity
 */
public class SplashActivity extends AppCompatActivity {

    private Context mContext;
    private LockerPreferences mLockerPreferences;
    /**
     * Shared remote-config instance. Reads return the defaults set below until a fetch succeeds
     * and is activated.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mLockerPreferences = new LockerPreferences(mContext);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // This branch depends on saveFirstOpenAppStatus, called below, changing what
        // getFirstOpenAppStatus returns on later launches.
        if (mLockerPreferences.getFirstOpenAppStatus()) {
            BlurayPreference.setLastScreenOnTime(this);
            LwpStatistics.sendEvent(getApplicationContext(), LwpStatistics.EVENT_FIRST_OPEN);
            mLockerPreferences.saveFirstOpenAppStatus();

            HashMap<String, String> map = new HashMap<>();
            // The gyroscope event carries haveGyro as the string true or false, not as a boolean.
            if (LwpUtils.isHaveGyroScope(this)) {
                map.put("haveGyro", "true");
            } else {
                map.put("haveGyro", "false");
            }
            LwpStatistics.sendEvent(getApplicationContext(), LwpStatistics.EVENT_GYROSCOPE, map);
            // Defaults are registered before the fetch starts, so lwp_show_full_screen_ad still
            // reads as true if the fetch fails or has not finished.
            setRemoteConfigDefaultValue();
            fetchRemoteConfig();
            // The store opens and this activity finishes at once, so the fetch listener can run
            // after finish.
            LwpStoreActivity.launchActivity(mContext);
            finish();
        } else {
            LwpStatistics.sendEvent(getApplicationContext(), LwpStatistics.EVENT_NO_FIRST_OPEN);

            Intent pushIntent = getIntent();
            Intent intent = new Intent(this, LwpStoreActivity.class);
            // At most one extra is passed on. A non-empty notification setting wins, and the push
            // setting is copied only when the notification setting is empty or absent. For
            // example, if both are present, only NOTIFICATION_SETTING reaches the new intent.
            if (pushIntent != null) {
                String blurayNotifySetting = pushIntent.getStringExtra(ScreenDimmerService.NOTIFICATION_SETTING);
                String blurayPushSetting = pushIntent.getStringExtra(ScreenDimmerService.PUSH_SETTING);

                if (!TextUtils.isEmpty(blurayNotifySetting)) {
                    intent.putExtra(ScreenDimmerService.NOTIFICATION_SETTING, blurayNotifySetting);
                } else if (!TextUtils.isEmpty(blurayPushSetting)) {
                    intent.putExtra(ScreenDimmerService.PUSH_SETTING, blurayPushSetting);
                }
            }
            startActivity(intent);
            finish();
        }
    }

    private void setRemoteConfigDefaultValue() {
        Map<String, Object> configMap = new HashMap<>(8);
        // The default is stored as the string true rather than a Boolean.
        configMap.put("lwp_show_full_screen_ad", "true");
        mFirebaseRemoteConfig.setDefaults(configMap);
    }

    private void fetchRemoteConfig() {
        mFirebaseRemoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation happens only on success, so a failed fetch leaves the previously
                    // active values or the defaults in effect.
                    mFirebaseRemoteConfig.activateFetched();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the wallpaper chooser's result is handled. Other results are ignored and this
        // activity stays open.
        switch (requestCode) {
            case LwpStoreActivity.SET_WALL_PAPER_SUCCESS_CODE:
                Intent i = new Intent(mContext, LwpStoreActivity.class);
                // The outcome comes from wallpaperUsed, not from resultCode. The store reopens
                // with setSuccess true or false, and the matching statistics event is sent.
                if (ToolUtils.wallpaperUsed(mContext)) {
                    LwpStatistics.sendEvent(getApplicationContext(), LwpStatistics.EVENT_WALL_SET_SUCCESS);
                    i.putExtra("setSuccess", true);
                } else {
                    LwpStatistics.sendEvent(getApplicationContext(), LwpStatistics.EVENT_LWP_BACK);
                    i.putExtra("setSuccess", false);
                }
                startActivity(i);
                finish();
                break;
        }
    }
}
