/*
 * A screen-less switch for the notification: it reads the saved filter flag, sends pause when the
 * filter is on and start when it is off, then calls finish() right away so nothing stays visible.
 */
package com.renrafen.blurayfilterlib.activity;

import android.app.Activity;
import android.os.Bundle;

import com.renrafen.blurayfilterlib.BlurayPreference;
import com.renrafen.blurayfilterlib.service.ScreenDimmerService;

/**
 * 通知栏开关：开启时暂停蓝光，关闭时开启蓝光，然后立即关闭
 */
public class BluraySwitchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BlurayPreference.getBlueOpenStatus(this)) {
            ScreenDimmerService.startService(this, ScreenDimmerService.ACTION_PAUSE);
        } else {
            ScreenDimmerService.startService(this, ScreenDimmerService.ACTION_START);
        }
        finish();
    }
}
