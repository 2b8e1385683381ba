/*
 * Runs the live-wallpaper store screen: a StoreFragment inside a navigation drawer, covered at
 * start by a loading layout that is removed after an ad, a first-open guide animation or a
 * timeout. onCreate must call initView before initData, because initData shows the Lottie view. It
 * must call initData before loadFullScreenAd, because that method picks its placement from
 * isFirstOpen. After the privacy dialog and the permission request, init leads to
 * checkFullScreenAd. Ad callbacks share isResuming, isDestroyed and startAdShowNow with the
 * lifecycle methods. Wallpaper-set results lead to the apply ad or a success screen.
 */
package mobi.rennovik.ezweather.lwp.commonlib.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.renrafen.amberutils.LockerPreferences;
import com.renrafen.amberutils.LwpPreference;
import com.renrafen.amberutils.StatusBarUtil;
import com.renrafen.amberutils.ToolUtils;
import com.renrafen.amberutils.event.ChooseWallpaperEvent;
import com.renrafen.blurayfilterlib.BlurayPreference;
import com.renrafen.blurayfilterlib.event.BlurayNotifyClickEvent;
import com.renrafen.blurayfilterlib.event.FloatPermissionBackEvent;
import com.renrafen.blurayfilterlib.fragment.BlurayToolsFragment;
import com.renrafen.blurayfilterlib.service.ScreenDimmerService;
import com.renrafen.lib.applive.AppLiveManager;
import com.renrafen.lib.flow.FlowManager;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.renrafen.lib.statistical.facebook.FacebookEvent;
import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.amberweather.sdk.amberadsdk.manager.AmberInterstitialManager;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import mobi.rennovik.ezweather.lwp.commonlib.LwpHeartService;
import mobi.rennovik.ezweather.lwp.commonlib.R;
import mobi.rennovik.ezweather.lwp.commonlib.commentguide.CommentUtils;
import mobi.rennovik.ezweather.lwp.commonlib.constants.BaseConstants;
import mobi.rennovik.ezweather.lwp.commonlib.permission.PermissionHelper;
import mobi.rennovik.ezweather.lwp.commonlib.permission.callback.PermissionCallBack;
import mobi.rennovik.ezweather.lwp.commonlib.utils.LwpUtils;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.ezweather.widget.mul_store.activity.ApplySuccessActivityForAd;
import mobi.rennovik.ezweather.widget.mul_store.adapter.LwpRecyclerViewAdapter;
import mobi.rennovik.ezweather.widget.mul_store.fragment.StoreFragment;
import mobi.rennovik.ezweather.widget.mul_store.lwp.LwpFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LwpStoreActivity extends AppCompatActivity implements View.OnClickListener,
        LwpFragment.LwpFragmentCallBack {

    /**
     * Request code whose result onActivityResult forwards to onFragmentActivityResult, which
     * checks whether the live wallpaper was applied.
     */
    public static final int SET_WALL_PAPER_SUCCESS_CODE = 3;
    /**
     * Request code used when starting the success screen; onActivityResult has no case for it, so
     * its result is not acted on here.
     */
    public static final int START_APPLY_SUCCESS_ACTIVITY = 4;
    private Context mContext;
    private ImageView iconImage;
    private TextView nameTv;
    private Toolbar mToolBar;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mGdprLayout;
    private NavigationView mNavigationView;
    private View navHeader;
    private StoreFragment storeFragment;
    private LinearLayout mLlLoadingLayout;
    private long startLoadTime;
    /**
     * Fallback posted by checkFullScreenAd when no start ad is ready. It runs after
     * SHOW_LOADING_MAX_TIME unless an ad error, an ad shown over the loading layout, or onDestroy
     * removes it first.
     */
    private Runnable mHiddenLoadingLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("xzq", "加载时间超过8s ");
            hiddenLoadingLayout();
            // Reads the open count again rather than using isFirstOpen; when it is 1, the
            // wallpaper chooser is opened after the layout is hidden.
            if (null != lockerPreferences && lockerPreferences.getOpenCount() == 1) {
                launchWallpaper();
            }
        }
    };
    /**
     * Timeout for the loading layout: 10 * 1000 = 10,000 ms.
     */
    private final long SHOW_LOADING_MAX_TIME = 10 * 1000;
    /**
     * Bound to the main looper, so the timeout and the delayed hide both touch views on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private LockerPreferences lockerPreferences;
    /**
     * Set only when checkFullScreenAd ran before the start ad was ready; it lets onAdLoaded show
     * the ad as soon as the ad arrives.
     */
    private boolean startAdShowNow = false;
    /**
     * Start ad stored by onAdLoaded and read by checkFullScreenAd and by the guide animation's end
     * listener.
     */
    private AmberInterstitialAd startInterstitialAd;
    /**
     * Apply ad stored by loadApplyAd's listener and cleared after it is shown, so one loaded ad
     * object is shown at most once.
     */
    private AmberInterstitialAd applyInterstitialAd;
    private LottieAnimationView lottieAnimationView;
    /**
     * True only when getOpenCount returns 1 in initData. It selects the guide-animation path, the
     * first-launch ad placement, and whether closing the start ad opens the chooser.
     */
    private boolean isFirstOpen;
    /**
     * Set in onDestroy; ad and animation callbacks that arrive later check it before they touch
     * the screen.
     */
    private boolean isDestroyed;
    /**
     * True between onResume and onPause. Every start-ad show call requires it, so the start ad is
     * not shown while the screen is in the background.
     */
    private boolean isResuming;
    private LwpPreference lwpPreference;

    /**
     * The EventBus registration here is paired with the unregister in onDestroy. Both ads are
     * requested at once, alongside the privacy and permission steps, so the start ad may already
     * be loaded when checkFullScreenAd runs.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_store_layout);
        EventBus.getDefault().register(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.store_action_bar_bg));
        initView();
        initData();
        LwpHeartService.launchService(this);
        FlowManager.getInstance().tryCheck(this, "15102");
        loadFullScreenAd();
        loadApplyAd();
    }

    /**
     * Records this open and the load start time that onLoadFinish uses, then gates init behind the
     * privacy flow. If the dialog was shown before, init runs at once; otherwise it runs only when
     * the dialog is dismissed. The ad check and the guide animation therefore wait for the user.
     */
    private void initData() {
        Log.e("GFZY", "initData: " + isFirstOpen);
        lockerPreferences = new LockerPreferences(this);
        // The count is saved before it is read; onBackPressed later tests the same count for the
        // value 2.
        lockerPreferences.saveLwpOpenCount();
        isFirstOpen = lockerPreferences.getOpenCount() == 1;
        if (isFirstOpen) {
            lottieAnimationView.setVisibility(View.VISIBLE);
        }
        lwpPreference = new LwpPreference(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("open_count", "" + lockerPreferences.readLwpOpenCount());
        LwpStatistics.sendEvent(this, LwpStatistics.EVENT_LWP_STORE_PV, map);
        startLoadTime = System.currentTimeMillis();
        if (!StatisticalLibPreference.hasShowedPrivacyDialog(mContext)) {
            PrivacyManager.getInstance().showGDPRDialog(this, new PrivacyManager.IPrivacyDialogListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onDismissed(int state) {
                    // With state 1 and engine type 2, a second privacy dialog is shown and init
                    // waits for its dismissal; any other outcome goes straight to init.
                    if (state == 1 && BaseConstants.ENGINE_TYPE_CODE == 2) {
                        PrivacyManager.getInstance().showPrivacyDialogNow(LwpStoreActivity.this, new PrivacyManager.IPrivacyDialogListener() {
                            @Override
                            public void onShow() {

                            }

                            @Override
                            public void onDismissed(int i) {
                                init();
                            }
                        });
                    } else {
                        init();
                    }
                }
            });
        } else {
            init();
        }
    }

    /**
     * Returns the notification-setting key when the intent's extra under that key holds that same
     * string. Otherwise it applies the same test to the push-setting key, and returns null if
     * neither matches. Each match also sends its own statistics event. The notification extra is
     * checked first, so it wins when both are present. A null intent, or one without extras,
     * yields null.
     */
    private String getBluRayNotifyIntentEvent(Intent intent) {
        String notificationExtra = null;
        String pushExtra = null;
        if (intent != null && intent.getExtras() != null) {
            notificationExtra = intent.getExtras().getString(ScreenDimmerService.NOTIFICATION_SETTING);
            if (notificationExtra != null && notificationExtra.equals(ScreenDimmerService.NOTIFICATION_SETTING)) {
                LwpStatistics.sendEvent(mContext, "pro_bluray_notifibar_setting");
                return ScreenDimmerService.NOTIFICATION_SETTING;
            } else {
                pushExtra = intent.getExtras().getString(ScreenDimmerService.PUSH_SETTING);
                if (pushExtra != null && pushExtra.equals(ScreenDimmerService.PUSH_SETTING)) {
                    LwpStatistics.sendEvent(mContext, "pro_bluray_eyecarePush_click");
                    return ScreenDimmerService.PUSH_SETTING;
                }
            }
        }
        return null;
    }

    /**
     * Guards initLwpConfig so its work runs once per activity instance; onDestroy resets it.
     */
    boolean haveInit = false;

    /**
     * Sends the one-time channel event, saving the flag before sending so that later opens skip
     * it, and then hands off to checkFullScreenAd.
     */
    private void initLwpConfig() {
        if (!haveInit) {
            haveInit = true;
            if (!LwpPreference.hasSendFbChannelEvent(mContext)) {
                LwpPreference.saveHasSendFbChannelEvent(mContext);
                HashMap<String, String> fbMap = new HashMap<>(1);
                fbMap.put("packageName", mContext.getPackageName());
                LwpStatistics.sendEvent(mContext, "package",
                        FacebookEvent.getInstance().getType(), fbMap);
            }
            if (lockerPreferences.getOpenCount() == 1) {
                checkFullScreenAd();
            } else {
                checkFullScreenAd();
            }
        }
    }

    /**
     * Continues to initLwpConfig whether or not the permission request is granted; onGrantResult
     * only logs the result.
     */
    private void init() {
        if (PermissionHelper.checkHasAllPermission(mContext)) {
            initLwpConfig();
        } else {
            PermissionHelper.requestAllPermission(mContext, isFirstOpen, new PermissionCallBack() {
                @Override
                public void onGrantResult(boolean result) {
                    Log.d("xzq", "onGrantResult: " + result);
                    initLwpConfig();
                }
            });
        }
    }

    /**
     * Hides the loading layout before opening the system chooser, so the store is uncovered when
     * the user returns.
     */
    private void launchWallpaper() {
        hiddenLoadingLayout();
        LwpUtils.launchWallpaperChooserOld(LwpStoreActivity.this);
    }

    /**
     * Requests the start interstitial, using the first-launch placement on a first open and the
     * regular one on any later open. The listener coordinates with checkFullScreenAd through
     * startAdShowNow, the timeout runnable and the loading layout's visibility.
     */
    private void loadFullScreenAd() {
        String placementId = "";
        if (isFirstOpen) {
            placementId = mContext.getString(R.string.startpage_firstlaunch_interstitial);
        } else {
            placementId = mContext.getString(R.string.start_page_interstitial_opt);
        }
        AmberInterstitialManager amberInterstitialManager = new AmberInterstitialManager(mContext, getString(R.string.amber_ad_app_id), placementId, new AmberInterstitialAdListener() {
            @Override
            public void onError(String s) {
                // Errors matter only while the loading layout still covers the screen. The timeout
                // is then dropped, and the layout is hidden at once except on a first open, where
                // the guide animation's end listener decides what follows.
                if (LwpStoreActivity.this.mLlLoadingLayout.getVisibility() == View.VISIBLE) {
                    mHandler.removeCallbacks(mHiddenLoadingLayoutRunnable);
                    if (!isDestroyed && !isFinishing() && !isFirstOpen) {
                        hiddenLoadingLayout();
                    }
                }
            }

            @Override
            public void onAdLoaded(AmberInterstitialAd ad) {
                startInterstitialAd = ad;
                // The timeout is cancelled only when the ad is shown over the loading layout; an
                // ad that is not shown is only stored, and the timeout still hides the layout.
                if (LwpStoreActivity.this.mLlLoadingLayout.getVisibility() == View.VISIBLE) {
                    // Example: if checkFullScreenAd ran first and set startAdShowNow, an ad that
                    // loads three seconds later is shown immediately. If the ad loaded first,
                    // startAdShowNow is still false, and checkFullScreenAd shows the stored ad
                    // itself.
                    if (!isDestroyed && !isFinishing() && startAdShowNow) {
                        if (ad != null && isResuming) {
                            LwpStoreActivity.this.mHandler.removeCallbacks(mHiddenLoadingLayoutRunnable);
                            ad.showAd();
                        }
                    }
                }
            }

            @Override
            public void onAdClicked(AmberInterstitialAd ad) {

            }

            @Override
            public void onLoggingImpression(AmberInterstitialAd ad) {
                // The layout is hidden 100 ms after the impression, while the ad covers the
                // screen, so the store is showing when the ad closes.
                LwpStoreActivity.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hiddenLoadingLayout();
                    }
                }, 100);

            }

            @Override
            public void onAdRequest(AmberInterstitialAd ad) {

            }

            @Override
            public void onAdClose(AmberInterstitialAd ad) {
                // Only on a first open does closing the start ad lead to the wallpaper chooser; on
                // later opens the user simply returns to the store.
                if (!isDestroyed && !isFinishing() && isFirstOpen) {
                    LwpUtils.launchWallpaperChooserOld(LwpStoreActivity.this);
                }
            }
        });
        amberInterstitialManager.requestAd();
    }

    /**
     * On later opens, shows the start ad if it is loaded and the screen is resumed; otherwise it
     * sets startAdShowNow and arms the 10 s timeout. On first opens, it plays the guide animation
     * with Glide paused, then shows the ad or opens the chooser when the animation ends.
     */
    private void checkFullScreenAd() {
        if (!isFirstOpen) {
            Log.e("GFZY", "checkFullScreenAd: ");
            if (startInterstitialAd != null && startInterstitialAd.isAdLoad() && isResuming) {
                startInterstitialAd.showAd();
            } else {
                startAdShowNow = true;
                mHandler.postDelayed(mHiddenLoadingLayoutRunnable, SHOW_LOADING_MAX_TIME);
            }
        } else {
            Log.e("GFZY", "checkFullScreenAd: lottie ");
            lottieAnimationView.setAnimation("first_guide_data.json");
            lottieAnimationView.enableMergePathsForKitKatAndAbove(true);
            lottieAnimationView.useHardwareAcceleration(true);
            lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Log.e("GFZY", "onAnimationEnd: ");
                    // Posted before the destroyed check, so subscribers receive the first-open
                    // event even when the screen is going away.
                    EventBus.getDefault().post(new LwpRecyclerViewAdapter.FirstOpenEvent());
                    if (!isDestroyed && !isFinishing()) {
                        if (startInterstitialAd != null && startInterstitialAd.isAdLoad() && isResuming) {
                            startInterstitialAd.showAd();
                        } else {
                            LwpStoreActivity.this.launchWallpaper();
                        }
                        // Resumes the Glide requests paused before playback; this runs only while
                        // the activity is not destroyed or finishing.
                        Glide.with(LwpStoreActivity.this).resumeRequests();
                    }
                }
            });
            // Image loading stays paused while the animation plays and is resumed in the end
            // listener.
            Glide.with(this).pauseRequests();
            lottieAnimationView.playAnimation();
        }
    }

    /**
     * Starts the store with a plain explicit intent and no extras, so getBluRayNotifyIntentEvent
     * returns null for such a launch.
     */
    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, LwpStoreActivity.class);
        context.startActivity(intent);
    }

    /**
     * Null-safe and idempotent, so the timeout, the ad callbacks and the animation end can each
     * call it in any order.
     */
    private void hiddenLoadingLayout() {
        if (null != mLlLoadingLayout && mLlLoadingLayout.getVisibility() == View.VISIBLE) {
            mLlLoadingLayout.setVisibility(View.GONE);
        }
    }

    private void showLoadingLayout() {
        if (null != mLlLoadingLayout) {
            mLlLoadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the views, shows the loading layout, builds the StoreFragment with its arguments, and
     * attaches it. Must run before initData, which uses lottieAnimationView, looked up at the end
     * here.
     */
    private void initView() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar.setOnClickListener(this);
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navHeader = mNavigationView.getHeaderView(0);
        mGdprLayout = navHeader.findViewById(R.id.setting_gdpr_layout);
        navHeader.findViewById(R.id.setting_gdpr_layout).setOnClickListener(this);
        // The GDPR entry in the drawer header is made visible only for users in the EEA.
        if (PrivacyManager.getInstance().isEEAUser(this)) {
            mGdprLayout.setVisibility(View.VISIBLE);
        }
        navHeader.findViewById(R.id.rating_layout).setOnClickListener(this);
        iconImage = (ImageView) findViewById(R.id.skin_icon);
        nameTv = (TextView) findViewById(R.id.skin_name);
        mLlLoadingLayout = (LinearLayout) findViewById(R.id.ll_open_loading_layout);
        showLoadingLayout();
        iconImage.setImageResource(R.drawable.icon);
        nameTv.setText(getString(R.string.app_name_lwp));
        mToolBar.setTitle(getString(R.string.app_name_lwp));
        setSupportActionBar(mToolBar);
        storeFragment = new StoreFragment();
        Bundle bundle = new Bundle();
        // With engine type 3, the video name is passed to the fragment.
        if (BaseConstants.ENGINE_TYPE_CODE == 3) {
            bundle.putString("videoName", BaseConstants.videoName);
        }
        storeFragment.setArguments(bundle);
        storeFragment.setLwpFragmentCallBack(this);

        //check whether opened from a blu-ray notification, otherwise restart the dimmer if it was on
        String blurayNotify = getBluRayNotifyIntentEvent(getIntent());
        if (blurayNotify != null) {
            Bundle arg = new Bundle();
            if (blurayNotify.equals(ScreenDimmerService.NOTIFICATION_SETTING)) {
                arg.putString(ScreenDimmerService.NOTIFICATION_SETTING, ScreenDimmerService.NOTIFICATION_SETTING);
            } else if (blurayNotify.equals(ScreenDimmerService.PUSH_SETTING)) {
                arg.putString(ScreenDimmerService.PUSH_SETTING, ScreenDimmerService.PUSH_SETTING);
            }
            // setArguments replaces the bundle set above, so a launch from a notification gives
            // the fragment only the matched key. Without a notification, the dimmer service is
            // restarted if the stored status says the filter is on.
            storeFragment.setArguments(arg);
        } else {
            if (BlurayPreference.getBlueOpenStatus(mContext)) {
                ScreenDimmerService.startService(mContext, null);
            }
        }


        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(R.id.lwp_layout, storeFragment).commit();
        initDrawer();
        lottieAnimationView = findViewById(R.id.first_lottie_view);
    }

    /**
     * Handles the two drawer header entries. The toolbar also sends its clicks here, but its id
     * matches neither branch.
     */
    @Override
    public void onClick(View v) {
        int key = v.getId();
        if (key == R.id.rating_layout) {
            CommentUtils.showSettingRating(this);
            LwpStatistics.sendEvent(this, LwpStatistics.EVENT_DRAWER_RATE_CLICK);
        } else if (key == R.id.setting_gdpr_layout) {
            LwpStatistics.sendEvent(this, LwpStatistics.EVENT_DRAWER_GDPR_CLICK);
            // Shows the GDPR dialog immediately; both of its callbacks are left empty.
            PrivacyManager.getInstance().showGDPRDialogNow(this, new PrivacyManager.IPrivacyDialogListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onDismissed(int i) {

                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        // onResumeTime marks the start of the session that onPause measures.
        super.onResume();
        isResuming = true;
        MobclickAgent.onResume(this);
        onResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isDestroyed stops late ad and animation callbacks. Removing all handler messages cancels
        // both the timeout and any pending 100 ms hide.
        isDestroyed = true;
        haveInit = false;
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    private void initDrawer() {
        // The arrow colour is set twice, and the white set after syncState is the one left in
        // place. Opening the drawer sends a statistics event.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolBar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                LwpStatistics.sendEvent(mContext, LwpStatistics.EVENT_LWPACTIVITY_DRAWER_CLICK);
            }
        };
        mDrawerLayout.setDrawerListener(toggle);
        toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.black));
        toggle.setDrawerIndicatorEnabled(true);
        toggle.syncState();
        toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white_100));
    }

    private long onResumeTime;

    /**
     * Closes the foreground notification, then opens the success screen marked as coming from
     * home. The video name is added only for engine type 3 on KitKat or later.
     */
    private void startApplySuccessActivity() {
        AppLiveManager.getInstance(mContext).closeFrontNotification();
        Intent intent = new Intent(mContext, ApplySuccessActivityForAd.class);
        intent.putExtra("fromType", ApplySuccessActivityForAd.TYPE_FROM_HOME);
        if (BaseConstants.ENGINE_TYPE_CODE == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra("videoName", BaseConstants.videoName);
        }
        startActivityForResult(intent, START_APPLY_SUCCESS_ACTIVITY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Session time is the pause time minus the resume time, in milliseconds. For example,
        // resumed at 1,000 and paused at 4,500 gives 3,500, which is sent both as a string and as
        // the event's int value.
        isResuming = false;
        MobclickAgent.onPause(this);
        long onPauseTime = System.currentTimeMillis();
        long sessionTime = onPauseTime - onResumeTime;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sessionTime", "" + sessionTime);
        //需要统计的单位：ms
        int sendEventTime = (int) sessionTime;
        LwpStatistics.sendEvent(this, LwpStatistics.EVENT_HOME_STAY_TIME, map, sendEventTime);
    }

    /**
     * Called by the store fragment once its content has loaded. The load time runs from the
     * startLoadTime set in initData; for example, 12,000 to 13,250 gives 1,250 ms.
     */
    @Override
    public void onLoadFinish() {
        long nowTime = System.currentTimeMillis();
        long loadTime = nowTime - startLoadTime;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("loadtime", "" + loadTime);
        LwpStatistics.sendEvent(this, LwpStatistics.EVENT_LWP_HOME_LOAD, map, (int) loadTime);
    }

    @Override
    public void onBackPressed() {
        if (null != mLlLoadingLayout && mLlLoadingLayout.getVisibility() == View.VISIBLE) {
        } else {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                if (lockerPreferences.getOpenCount() == 2) {
                    if (!lwpPreference.getCommentStatus()) {
                        CommentUtils.showCommentDialog(this, "apply");
                        lwpPreference.saveCommentStatus(true);
                    } else {
                        finish();
                    }
                } else {
                    if(!FlowManager.getInstance().getFlowChannel("15102").tryShow(this)) {
                        finish();
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChooseWallpaperEvent event) {
        LwpUtils.launchWallpaperChooseOld(event.fragment, event.pkgName);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String bluRayNotify = getBluRayNotifyIntentEvent(intent);
        if (!TextUtils.isEmpty(bluRayNotify)) {
            EventBus.getDefault().post(new BlurayNotifyClickEvent(bluRayNotify));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Wallpaper-set results go through the same handler that the fragment callback uses.
            case SET_WALL_PAPER_SUCCESS_CODE:
                onFragmentActivityResult(requestCode, resultCode, data);
                break;
            // The filter tools' overlay permission result is forwarded as FloatPermissionBackEvent.
            case BlurayToolsFragment.FLOAT_PERMISSION_REQUEST_CODE:
                EventBus.getDefault().post(new FloatPermissionBackEvent());
                break;
        }
    }

    @Override
    public void onFragmentActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SET_WALL_PAPER_SUCCESS_CODE) {
            if (ToolUtils.wallpaperUsed(mContext)) {
                LwpStatistics.sendEvent(getApplicationContext(), LwpStatistics.EVENT_WALL_SET_SUCCESS);
                if (applyInterstitialAd != null && applyInterstitialAd.isAdLoad()) {
                    applyInterstitialAd.showAd();
                    // Cleared so the same ad object is not shown again; the next loadApplyAd
                    // result refills it.
                    applyInterstitialAd = null;
                } else {
                    startApplySuccessActivity();
                }
            } else {
                LwpStatistics.sendEvent(getApplicationContext(), LwpStatistics.EVENT_LWP_BACK);
                if (applyInterstitialAd != null && applyInterstitialAd.isAdLoad()) {
                    applyInterstitialAd.showAd();
                    applyInterstitialAd = null;
                }
                loadApplyAd();
            }

        }
    }

    /**
     * Each call creates a new request, and onAdLoaded overwrites applyInterstitialAd with the
     * newest ad.
     */
    private void loadApplyAd() {
        new AmberInterstitialManager(mContext, getString(R.string.amber_ad_app_id), getString(R.string.apply_back_interstitial), new AmberInterstitialAdListener() {
            @Override
            public void onError(String s) {
            }

            @Override
            public void onAdLoaded(AmberInterstitialAd ad) {
                applyInterstitialAd = ad;
            }

            @Override
            public void onAdClicked(AmberInterstitialAd ad) {

            }

            @Override
            public void onLoggingImpression(AmberInterstitialAd ad) {

            }

            @Override
            public void onAdRequest(AmberInterstitialAd ad) {

            }

            @Override
            public void onAdClose(AmberInterstitialAd ad) {
                // Wallpaper use is checked again when the ad closes, so only an ad shown after a
                // successful set opens the success screen.
                if (ToolUtils.wallpaperUsed(mContext)) {
                    startApplySuccessActivity();
                }
            }
        }).requestAd();
    }
}
