/*
 * Settings page that binds two switches, two seekbars and a countdown label to BlurayPreference
 * and turns user actions into ScreenDimmerService actions or EventBus posts. The saved levels fill
 * the seekbars first, and the flags fill the switches on each resume. When the overlay permission
 * is missing, the filter switch sends the user to the system settings through the host activity.
 * The activity's result returns as a FloatPermissionBackEvent, which this page receives only while
 * its view exists, because it registers on the bus in onCreateView and unregisters in
 * onDestroyView.
 */
package com.renrafen.blurayfilterlib.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.renrafen.blurayfilterlib.BlurayPreference;
import com.renrafen.blurayfilterlib.R;
import com.renrafen.blurayfilterlib.event.BlurayPauseTimeEvent;
import com.renrafen.blurayfilterlib.event.FloatPermissionBackEvent;
import com.renrafen.blurayfilterlib.event.ServiceBlueEvent;
import com.renrafen.blurayfilterlib.event.ServiceLightEvent;
import com.renrafen.blurayfilterlib.service.ScreenDimmerService;
import com.renrafen.blurayfilterlib.utils.BlurayUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 蓝光工具页：蓝光开关、蓝光强度、调暗程度、通知栏开关、安装暂停倒计时
 */
public class BlurayToolsFragment extends Fragment {

    //悬浮窗权限请求码，结果由宿主Activity转为 FloatPermissionBackEvent
    public static final int FLOAT_PERMISSION_REQUEST_CODE = 1001;

    /**
     * The view references are set in onCreateView and are valid only until onDestroyView.
     */
    private Switch mFilterSwitch;
    private Switch mNotifySwitch;
    private TextView mPauseTimeTv;

    public BlurayToolsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment manager adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_bluray_tools, container, false);
        mFilterSwitch = view.findViewById(R.id.bluray_filter_switch);
        mNotifySwitch = view.findViewById(R.id.bluray_notify_switch);
        mPauseTimeTv = view.findViewById(R.id.bluray_pause_time);
        SeekBar blueSeekBar = view.findViewById(R.id.bluray_blue_seekbar);
        SeekBar lightSeekBar = view.findViewById(R.id.bluray_light_seekbar);

        // The progress is restored before the seekbar listeners are attached, so this does not
        // write the same values back or post events.
        blueSeekBar.setProgress(BlurayPreference.getBlueNumber(getContext()));
        lightSeekBar.setProgress(BlurayPreference.getLightNumber(getContext()));

        // Click (not check-change) listeners, so setting the state from code starts nothing.
        mFilterSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompoundButton toggles its state before it runs the click listener, so isChecked
                // here is the state the user just chose.
                if (!mFilterSwitch.isChecked()) {
                    ScreenDimmerService.startService(getContext(), ScreenDimmerService.ACTION_STOP);
                } else if (BlurayUtils.canDrawOverlayViews(getContext())) {
                    ScreenDimmerService.startService(getContext(), ScreenDimmerService.ACTION_START);
                } else {
                    // Switch is turned back off until the permission returns; the new state is
                    // saved only in onFloatPermissionBackEvent once the permission is granted.
                    mFilterSwitch.setChecked(false);
                    // The package: URI opens the overlay permission page of this app rather than
                    // the list of all apps.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getContext().getPackageName()));
                    // Started from the activity so that its onActivityResult sees this request code.
                    getActivity().startActivityForResult(intent, FLOAT_PERMISSION_REQUEST_CODE);
                }
            }
        });
        mNotifySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean open = mNotifySwitch.isChecked();
                // The preference is saved before the service is told, so the saved flag and the
                // action agree.
                BlurayPreference.setNotificationOpenStatus(getContext(), open);
                ScreenDimmerService.startService(getContext(),
                        open ? ScreenDimmerService.NOTIFICATION_START : ScreenDimmerService.NOTIFICATION_STOP);
            }
        });
        blueSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress step, including every step of a drag, saves the level and posts an
                // event; fromUser is ignored.
                BlurayPreference.setBlueNumber(getContext(), progress);
                EventBus.getDefault().post(new ServiceBlueEvent(progress));
            }
        });
        lightSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                BlurayPreference.setLightNumber(getContext(), progress);
                EventBus.getDefault().post(new ServiceLightEvent(progress));
            }
        });
        // Paired with the unregister in onDestroyView, so a recreated view registers again without
        // being registered twice.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The notification's switch may have changed the state while this page was away.
        mFilterSwitch.setChecked(BlurayPreference.getBlueOpenStatus(getContext()));
        mNotifySwitch.setChecked(BlurayPreference.getNotificationOpenStatus(getContext()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatPermissionBackEvent(FloatPermissionBackEvent event) {
        // Checked again because the user may come back without granting; in that case the switch
        // stays off from the click handler.
        if (BlurayUtils.canDrawOverlayViews(getContext())) {
            mFilterSwitch.setChecked(true);
            // Saved now: onResume, which follows this result, reads it before the service runs.
            BlurayPreference.setBlueOpenStatus(getContext(), true);
            ScreenDimmerService.startService(getContext(), ScreenDimmerService.ACTION_START);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlurayPauseTimeEvent(BlurayPauseTimeEvent event) {
        // Only a positive count is shown, for example 30 gives the formatted pause text with 30; 0
        // and the -1 end marker hide the label.
        if (event.second > 0) {
            mPauseTimeTv.setText(getString(R.string.bluray_pause_time, event.second));
            mPauseTimeTv.setVisibility(View.VISIBLE);
        } else {
            mPauseTimeTv.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves both touch callbacks empty so each anonymous listener only has to implement
     * onProgressChanged, which stays abstract.
     */
    private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
