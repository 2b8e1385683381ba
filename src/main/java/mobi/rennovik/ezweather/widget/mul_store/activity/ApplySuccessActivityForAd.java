/*
 * Shows a progress screen after an apply action, then a success state with a recommendation card,
 * a follow-up activity or an interstitial ad. onCreate reads a JSON recommendation and an ad
 * switch from Firebase Remote Config, builds the views, may request an interstitial, and starts a
 * progress animation of 5000 or 800 ms. The end of the animation, a loaded ad or an ad error can
 * each call applySuccess. The flags mApplySuccess, mShowedFullScreenAd, isResuming and isDestroyed
 * decide which of those callbacks still act. A background fetch stores up to three unseen widgets
 * in preferences, and each later display takes the first of them.
 */
package mobi.rennovik.ezweather.widget.mul_store.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.LwpPreference;
import com.renrafen.amberutils.ToolUtils;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.amberweather.sdk.amberadsdk.manager.AmberInterstitialManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.ezweather.widget.mul_store.data.ApplySuccessAdBean;
import mobi.rennovik.ezweather.widget.mul_store.data.DownloadListener;
import mobi.rennovik.ezweather.widget.mul_store.data.StoreDataRequest;
import mobi.rennovik.ezweather.widget.mul_store.data.WidgetData;
import mobi.rennovik.ezweather.widget.mul_store.data.WidgetResponse;
import mobi.rennovik.ezweather.widget.mul_store.launcherflow.LauncherDownActivity;
import mobi.rennovik.ezweather.widget.mul_store.utils.StorePreference;
import mobi.rennovik.ezweather.widget.mul_store.utils.Utils;

public class ApplySuccessActivityForAd extends Activity {

    /**
     * Values of the fromType extra. clickInstall labels 1 as home and 2 as downloaded; every other
     * value, including the missing-extra default 0, is labelled apply_locker.
     */
    public static final int TYPE_FROM_HOME = 1;
    public static final int TYPE_FROM_DOWNLOAD = 2;
    public static final int TYPE_APPLY_LOCKER = 3;
    /**
     * Durations in milliseconds. They also become the progress bar's max, so one progress unit is
     * one millisecond.
     */
    private final int PROGRESS_TIME_5S = 5000;
    private final int PROGRESS_TIME_800MS = 800;
    /**
     * Fallback recommended package, used when the remote config gives no package name.
     */
    public static final String DEFAULT_RECOMM_PKG_NAME = "com.melon.android.keyboard";
    /**
     * Remote Config key whose string value is parsed as JSON into ApplySuccessAdBean.
     */
    public static final String DEFAULT_RECOMM_KEY = "Lwp_Applysuccess_ad";
    //用来控制是否展示广告的开关
    public static final String FIREBASE_AD_SWITCH_KEY = "lwp_show_full_screen_ad";

    private Context mContext;
    private ImageView mIvClose;
    private Button mBtnInstall;
    private LinearLayout mLlFeatureLayout;
    private ProgressBar mProgressBar;
    private ValueAnimator mProgressAnimator;
    private TextView mTvRecommName;
    private TextView mTvRecommContent;
    private TextView mTvApplyState;
    /**
     * Starts as the default, is replaced by the config package, and later by the first cached
     * widget's package; the install click and the analytics events use whatever value it holds
     * then.
     */
    private String recommPkgName;
    /**
     * True when the screen has been shown before. It is read before the flag is written, so the
     * first display still sees false.
     */
    private boolean haveShow;
    private String videoName;
    private int fromType;
    /**
     * isResuming and isDestroyed gate onAdLoaded, so an ad is shown only while this activity is in
     * the foreground and alive.
     */
    private boolean isResuming;
    private boolean isDestroyed;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    ApplySuccessAdBean applySuccessAdBean = null;
    private ImageView mIvAdImg;
    /**
     * Set only when the animation reaches its max; onError and onAdLoaded then do nothing.
     */
    private boolean mApplySuccess = false;
    /**
     * Set just before the interstitial is shown, so the end of the animation keeps the card
     * hidden.
     */
    private boolean mShowedFullScreenAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_show_applysuccess_dialog);
        videoName = getIntent().getStringExtra("videoName");
        // A missing extra gives 0, which clickInstall treats as apply_locker.
        fromType = getIntent().getIntExtra("fromType", 0);
        haveShow = LwpPreference.getApplySuccessStatus(mContext);
        //写入标志，下次不再是初次展示
        if (!haveShow) {
            LwpPreference.setApplySuccessStatus(mContext, true);
        }
        recommPkgName = DEFAULT_RECOMM_PKG_NAME;
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Parsed before initView, because initView fills the card from applySuccessAdBean and
        // recommPkgName.
        applySuccessAdBean = getApplySuccessAdInfo(mFirebaseRemoteConfig, DEFAULT_RECOMM_KEY);
        if (applySuccessAdBean != null && !TextUtils.isEmpty(applySuccessAdBean.getPkgName())) {
            recommPkgName = applySuccessAdBean.getPkgName();
        }
        initView();
        int waitTime = 0;
        // The switch is on only when the config string is exactly "true"; an empty or other value
        // turns it off.
        boolean showAd = mFirebaseRemoteConfig.getString(FIREBASE_AD_SWITCH_KEY).equals(String.valueOf(true));
        // Example: first display, Utils.isAppExist finds recommPkgName, switch on, no videoName,
        // so 5000 ms and an ad request. First display with the package not found gives 800 ms and
        // no ad. Later displays depend only on the switch.
        if (!haveShow) {
            if (Utils.isAppExist(this, recommPkgName) && showAd) {
                if (TextUtils.isEmpty(videoName)) {
                    waitTime = PROGRESS_TIME_5S;
                    loadFullScreenAd();
                } else {
                    waitTime = PROGRESS_TIME_800MS;
                }
            } else {
                waitTime = PROGRESS_TIME_800MS;
            }
        } else {
            if (showAd) {
                waitTime = PROGRESS_TIME_5S;
                loadFullScreenAd();
            } else {
                waitTime = PROGRESS_TIME_800MS;
            }
        }
        startProgressBarAnim(waitTime);
    }

    /**
     * Returns null when the config is null, the value is empty or Gson throws; parse errors are
     * printed, not rethrown.
     */
    private ApplySuccessAdBean getApplySuccessAdInfo(FirebaseRemoteConfig firebaseRemoteConfig, String applySuccessAdKey) {

        if (firebaseRemoteConfig == null) {
            return null;
        }
        ApplySuccessAdBean applySuccessAdBean = null;

        String applySuccessAdJson = firebaseRemoteConfig.getString(applySuccessAdKey);

        if (!TextUtils.isEmpty(applySuccessAdJson)) {
            try {
                applySuccessAdBean = new Gson().fromJson(applySuccessAdJson, ApplySuccessAdBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applySuccessAdBean;
    }

    /**
     * Binds the views, hides the card until applySuccess decides, starts the widget fetch, fills
     * the card and logs one display event.
     */
    private void initView() {
        mLlFeatureLayout = (LinearLayout) findViewById(R.id.ll_feature_layout);
        mTvApplyState = (TextView) findViewById(R.id.tv_apply_state);
        mIvAdImg = (ImageView) findViewById(R.id.img_ad);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mTvRecommName = (TextView) findViewById(R.id.text_title);
        mTvRecommContent = (TextView) findViewById(R.id.text_content);
        mBtnInstall = (Button) findViewById(R.id.bt_go_to_ad);
        mProgressBar = (ProgressBar) findViewById(R.id.pv_apply_progress);

        mLlFeatureLayout.setVisibility(View.GONE);
        mTvApplyState.setText(getString(R.string.store_apply_already_use));
        mBtnInstall.setText(R.string.ad_amber_button);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs asynchronously. Its result is only written to preferences, so it fills the cache
        // for later displays, not this one.
        getWidgetTopData();
        initFeatureLayoutData();
        mBtnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInstall();
            }
        });

        // The stored count is raised first, so the event reports the new total; the "first" key is
        // present only on the first display.
        int showCount = StorePreference.getShowApplySuccessCount(this);
        StorePreference.setShowApplySuccessCount(this, (showCount + 1));

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("showCount", "" + (showCount + 1));
        hashMap.put("pkgName", "" + recommPkgName);
        if (!haveShow) {
            hashMap.put("first", "true");
        }
        LwpStatistics.sendEvent(mContext, LwpStatistics.EVENT_APPLY_SUCCESS_DIALOG, hashMap);
    }

    private void startProgressBarAnim(int duration) {
        mProgressBar.setMax(duration);
        // The animator runs from 0 to the same duration that was set as max. Its last value
        // therefore equals getMax(), which the update listener checks for completion.
        mProgressAnimator = ValueAnimator.ofInt(0, duration);
        mProgressAnimator.setDuration(duration);
        mProgressBar.setInterpolator(new AccelerateInterpolator());
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                mProgressBar.setProgress(currentValue);
                if (currentValue == mProgressBar.getMax()) {
                    mTvApplyState.setText(R.string.apply_success);
                    mIvClose.setVisibility(View.VISIBLE);
                    mApplySuccess = true;
                    // The card is offered (showAd true) only when no interstitial has been shown.
                    if (!mShowedFullScreenAd){
                        applySuccess(true);
                    }else {
                        applySuccess(false);
                    }
                }
            }
        });
        mProgressAnimator.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResuming = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResuming = true;
    }

    /**
     * On the first display the card comes from the remote config or the built-in default; later
     * displays take the next cached widget.
     */
    private void initFeatureLayoutData() {
        if (!haveShow) {
            setFirstApplyAd();
        } else {
            loadFeatureWidgetData();
        }
    }


    /**
     * Takes the head of the cached list: shows it, appends "msgId:<id>," to the seen-id string and
     * writes back the rest. Example: cache [A,B,C] shows A and stores [B,C]; the next display
     * shows B. If nothing parses or the list is empty, it falls back to setFirstApplyAd.
     */
    private void loadFeatureWidgetData() {
        if (mContext == null || isFinishing()) {
            return;
        }
        String widgetDataStr = StorePreference.getTopWidgetData(mContext);
        List<WidgetData> widgetDataList = null;
        try {
            widgetDataList = new Gson().fromJson(widgetDataStr, new TypeToken<List<WidgetData>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (widgetDataList != null && widgetDataList.size() > 0) {
            WidgetData widgetData = widgetDataList.get(0);
            recommPkgName = widgetData.getRealPackageName();
            // Caps the promotion image at 300 dp high.
            mIvAdImg.setMaxHeight(ToolUtils.dip2px(mContext, 300));
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.widget_play);

            Glide.with(this).load(widgetData.getPromotionImageUrl())
                    .apply(options)
                    .into(mIvAdImg);
            mTvRecommName.setText(widgetData.getName());
            mTvRecommContent.setText(widgetData.getDescription());
            String haveShowWidgetId = StorePreference.getHaveShowWidgetId(mContext);
            // The trailing comma stops id 1 from matching the stored entry for id 12 in the
            // contains check of getWidgetTopData.
            haveShowWidgetId = haveShowWidgetId + "msgId:" + widgetData.getId() + ",";
            //写入本地，下次推荐不再出现相同widget
            StorePreference.setHaveShowWidgetId(mContext, haveShowWidgetId);
            widgetDataList.remove(0);
            //写入剩余的widget信息，方便下次直接读取
            StorePreference.setTopWidgetData(mContext, new Gson().toJson(widgetDataList));
        } else {
            setFirstApplyAd();
        }
    }


    /**
     * Builds a new manager on each call and requests one interstitial. Its callbacks may arrive
     * before or after the animation has finished, so each one checks the shared flags first.
     */
    private void loadFullScreenAd() {
        AmberInterstitialManager amberInterstitialManager = new AmberInterstitialManager(mContext, getString(R.string.amber_ad_app_id), getString(R.string.interstitial_apply_success), new AmberInterstitialAdListener() {
            @Override
            public void onError(String s) {
                // An error before the animation has finished ends the wait at once, with the card
                // allowed.
                if (!mApplySuccess && mProgressAnimator != null) {
                    applySuccess(true);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onAdLoaded(AmberInterstitialAd amberInterstitialAd) {
                // The ad is shown only if the activity is resumed, the success state has not yet
                // come from the animation, and the activity is not destroyed or finishing.
                // applySuccess(false) then hides the card behind the ad.
                if (isResuming && !mApplySuccess && !isDestroyed && !isFinishing()) {
                    if (amberInterstitialAd != null) {
                        mShowedFullScreenAd = true;
                        amberInterstitialAd.showAd();
                        applySuccess(false);
                    }
                }
            }

            @Override
            public void onAdClicked(AmberInterstitialAd amberInterstitialAd) {

            }

            @Override
            public void onLoggingImpression(AmberInterstitialAd amberInterstitialAd) {

            }

            @Override
            public void onAdRequest(AmberInterstitialAd amberInterstitialAd) {

            }

            @Override
            public void onAdClose(AmberInterstitialAd amberInterstitialAd) {
                // Closing the interstitial also closes this screen.
                finish();
            }
        });
        amberInterstitialManager.requestAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the activity as destroyed so a late onAdLoaded is ignored, and cancels the
        // animator so no more updates reach the views.
        isDestroyed = true;
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
    }

    /**
     * With a config bean, it loads the trimmed image URL, title and content; the image-shown event
     * fires only when Glide delivers the drawable. Without one, it uses the bundled keyboard image
     * and strings.
     */
    private void setFirstApplyAd() {
        boolean getConfigSuccess = false;
        String content;
        HashMap<String, String> adConfigMap = new HashMap<String, String>();
        if (applySuccessAdBean != null) {
            getConfigSuccess = true;
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.apply_success_default);

            Glide.with(this)
                    .load(applySuccessAdBean.getImgUrl().trim())
                    .apply(options)
                    .into(new DrawableImageViewTarget(mIvAdImg) {
                        @Override
                        public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            super.onResourceReady(resource, transition);
                            LwpStatistics.sendEvent(ApplySuccessActivityForAd.this, LwpStatistics.EVENT_APPLYSUCCESS_IMAGE_SHOW);
                        }
                    });
            mTvRecommName.setText("" + applySuccessAdBean.getTitle());
            content = applySuccessAdBean.getContent() + "";
        } else {
            mIvAdImg.setImageResource(R.drawable.play_keyboard);
            mTvRecommName.setText(R.string.ad_keyboard);
            content = getResources().getString(R.string.ad_amber_keyboard_content);
        }
        // Records whether the remote config was used for the card.
        adConfigMap.put("getConfigSuccess", "" + getConfigSuccess);
        LwpStatistics.sendEvent(this, LwpStatistics.EVENT_GET_APPLYSUCCESS_ADCONFIG, adConfigMap);
        // Code point 0x1f601 lies outside the 16-bit range of char, so Character.toChars gives a
        // surrogate pair that is turned into a String.
        mTvRecommContent.setText(content + " " + new String(Character.toChars(0x1f601)));
    }

    /**
     * Can be called before the animation ends (from an ad callback), so it cancels the animator
     * and fills the bar to look complete.
     */
    private void applySuccess(boolean showAd) {
        mProgressAnimator.cancel();
        mProgressBar.setProgress(mProgressBar.getMax());
        mTvApplyState.setText(getString(R.string.apply_success));
        if (!haveShow) {
            // On the first display, a LAUNCHER_SKIN meta-data value of "lwp" opens
            // LauncherDownActivity and returns early, leaving the card's visibility unchanged.
            String launcherSkin = ToolUtils.getMetaDataByKey(this, getPackageName(), "LAUNCHER_SKIN");
            if (!TextUtils.isEmpty(launcherSkin) && launcherSkin.equals("lwp")) {
                Intent intent = new Intent(mContext, LauncherDownActivity.class);
                mContext.startActivity(intent);
                return;
            } else {
                // Otherwise a videoName opens the guide activity by class name, passes videoName
                // on and also returns early.
                if (!TextUtils.isEmpty(videoName)) {
                    Intent intent = new Intent();
                    intent.putExtra("videoName", videoName);
                    ComponentName componentName = new ComponentName(mContext, "com.renrafen.callerlib.player.CallerGuideActivity");
                    intent.setComponent(componentName);
                    mContext.startActivity(intent);
                    return;
                }
                // When the recommended package is found, the card is replaced with the next cached
                // widget.
                if (Utils.isAppExist(mContext, recommPkgName)) {
                    loadFeatureWidgetData();
                }
            }
        }
        if (showAd) {
            if (!TextUtils.isEmpty(videoName) && !haveShow) {
                mLlFeatureLayout.setVisibility(View.GONE);
            } else {
                mLlFeatureLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mLlFeatureLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the click with a source label and the current recommPkgName, starts the download for
     * that package with the "ad_type_apply_success" tag, and closes the screen.
     */
    private void clickInstall() {
        HashMap<String, String> map = new HashMap<>();
        String from;
        if (fromType == TYPE_FROM_HOME) {
            from = "home";
        } else if (fromType == TYPE_FROM_DOWNLOAD) {
            from = "downloaded";
        } else {
            from = "apply_locker";
        }
        map.put("clickType", from);
        map.put("pkgName", recommPkgName);
        LwpStatistics.sendEvent(mContext, LwpStatistics.EVENT_AD_CLICK_DOWNLOAD, map);
        ToolUtils.downloadAppByPackageName(mContext, recommPkgName, "ad_type_apply_success", null);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches page 0 of the top-widget list. Each entry whose id is not in the seen-id string and
     * whose package ToolUtils.isAppExist does not find is collected. Example: [A seen, B, C found,
     * D, E] collects B, D and E, and writes them at E. With fewer than three matches nothing is
     * written, so the previous cache stays.
     */
    private void getWidgetTopData() {
        String topWidgetUrl = StoreDataRequest.getWidgetTopUrl(0, mContext);
        StoreDataRequest.downloadData(topWidgetUrl, new DownloadListener() {
            @Override
            public void onComplete(String result) {
                WidgetResponse response = null;
                Gson gson = new Gson();
                try {
                    response = gson.fromJson(result, WidgetResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A response that fails to parse or has no themes list leaves the cache unchanged.
                if (response == null || response.getThemes() == null) {
                    return;
                }
                List<WidgetData> widgetDataList = new ArrayList<>();
                int size = 0;
                String haveShowWidgetId = StorePreference.getHaveShowWidgetId(mContext);
                for (int i = 0; i < response.getThemes().size(); i++) {
                    WidgetData widgetData = response.getThemes().get(i);
                    if (!haveShowWidgetId.contains("msgId:" + widgetData.getId() + ",") && !ToolUtils.isAppExist(mContext, widgetData.getRealPackageName())) {
                        widgetDataList.add(widgetData);
                        ++size;
                    }
                    // 只在凑满3个时才写入
                    if (size == 3) {
                        StorePreference.setTopWidgetData(mContext, gson.toJson(widgetDataList));
                        return;
                    }
                }
            }

            @Override
            public void onError() {

            }
        });
    }
}
