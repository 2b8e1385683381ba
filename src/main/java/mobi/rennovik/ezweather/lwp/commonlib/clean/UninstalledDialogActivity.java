/*
 * Shows a floating dialog that reports how much leftover file data was passed in, and on the clean
 * tap turns it into a smaller toast-style panel. That tap asks the presenter for a native ad,
 * starts the JunkManager optimization on the passed AppJunk list, and chains three animations:
 * dialog fade-out, toast fade-in, then a Lottie clip that swaps the "cleaning" text for "cleaned".
 * When the Lottie clip ends, a loaded ad is revealed; otherwise the activity finishes two seconds
 * later. mHasLoadAd, mHandler with finishRunnable, and the cached window attributes are shared
 * between the animation callbacks and showAd, which may arrive before or after the clip ends.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.transition.TransitionManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.renrafen.amberutils.view.RippleBtn;
import com.renrafen.lib.tools.ToolUtils;
import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeAd;

import java.util.ArrayList;
import java.util.List;

import mobi.rennovik.ezweather.lwp.commonlib.R;
import mobi.rennovik.ezweather.lwp.commonlib.clean.cache.AppJunk;
import mobi.rennovik.ezweather.lwp.commonlib.clean.cache.JunkManager;
import mobi.rennovik.ezweather.lwp.commonlib.clean.listener.IExecListener;
import mobi.rennovik.ezweather.lwp.commonlib.clean.presenter.UninstallContract;
import mobi.rennovik.ezweather.lwp.commonlib.clean.presenter.UninstallPresenter;
import mobi.rennovik.ezweather.lwp.commonlib.clean.util.UnitConverter;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

public class UninstalledDialogActivity extends Activity implements UninstallContract.BaseView {
    private static final String TAG = "UninstalledDialog";
    /**
     * Extra keys written by start and read back in getIntentData and initData.
     */
    private static String INTENT_KEY_SIZE = "intent_key_size";
    private static String INTENT_KEY_APP_CACHES = "intent_key_app_caches";

    private Context mContext;
    /**
     * Main-looper handler so finishRunnable can be posted with a delay and later cancelled by
     * showAd.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so removeCallbacks in showAd can cancel the exact runnable posted after
     * the Lottie clip.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private long mCacheSize;
    private String mSizeStr;
    private List<AppJunk> mAppCacheList;

    private Window mWindow;
    private WindowManager.LayoutParams mWindowAttributes;

    /**
     * Copies the list into an ArrayList because putParcelableArrayListExtra needs one. NEW_TASK
     * lets a non-Activity context start this activity, and CLEAR_TASK clears that task first. Any
     * exception, such as a null list failing in the ArrayList constructor, is printed and
     * swallowed, so nothing starts.
     */
    public static void start(Context context, long size, List<AppJunk> caches) {
        try {
            ArrayList<AppJunk> arrayListCaches = new ArrayList<>(caches);
            Intent starter = new Intent(context, UninstalledDialogActivity.class);
            starter.putExtra(INTENT_KEY_SIZE, size);
            starter.putParcelableArrayListExtra(INTENT_KEY_APP_CACHES, arrayListCaches);
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(starter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extras before any view exists; the size is read again in initData.
        getIntentData();
        mContext = this;

        setContentView(R.layout.activity_dialog_uninstalled);

        // Must be created before findView, which calls mPresenter.showCleanDialog.
        mPresenter = new UninstallPresenter(this, this);

        // findView fills the view fields that initViewParams, initData and initEvent all
        // dereference, so it must run first.
        findView();
        initViewParams();
        initData();
        initEvent();
        initWindow();
    }

    /**
     * Finishes when there is no intent or no cache list; a missing size extra falls back to 0.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            mAppCacheList = intent.getParcelableArrayListExtra(INTENT_KEY_APP_CACHES);
            if (mAppCacheList == null) {
                finish();
            } else {
                mCacheSize = intent.getLongExtra(INTENT_KEY_SIZE, 0);
            }
        }
    }

    private RelativeLayout mRlContentView;
    private TextView mTvTipsDes;
    private RippleBtn mRippleBtnClean;

    protected LottieAnimationView mLottieAnimView;

    private TextView mTvCleaning;
    private TextView mTvCleaned;

    private RelativeLayout mRlDialogContainer;
    private ViewGroup mRlToastContainer;
    private LinearLayout unInstallAppDesc;

    private View mViewBg;

    private ViewGroup mNativeAdContainer;

    /**
     * Besides binding views, sends an analytics event and tells the presenter the dialog is shown.
     */
    private void findView() {
        LwpStatistics.sendEvent(mContext, "pro_uninstallcaler_dailog");

        mPresenter.showCleanDialog();

        mRlContentView = (RelativeLayout) findViewById(R.id.rl_root);
        mTvTipsDes = (TextView) findViewById(R.id.tv_tips_des);
        mRippleBtnClean = (RippleBtn) findViewById(R.id.btn_clean);

        mLottieAnimView = (LottieAnimationView) findViewById(R.id.lottie_animation_view_uninstalled_dialog);

        mTvCleaning = (TextView) findViewById(R.id.tv_uninstalled_dialog_cleaning);
        mTvCleaned = (TextView) findViewById(R.id.tv_uninstalled_dialog_cleaned);

        mRlDialogContainer = (RelativeLayout) findViewById(R.id.rl_dialog_container);

        mRlToastContainer = (ViewGroup) findViewById(R.id.rl_uninstalled_dialog_toast_container);

        unInstallAppDesc = (LinearLayout)findViewById(R.id.ll_uninstall_app_desc);

        mViewBg = findViewById(R.id.view_black_bg);

        mNativeAdContainer = (ViewGroup) findViewById(R.id.ll_uninstall_clean_native_ad_container);
    }

    private void initViewParams() {
        // The width is the screen width minus 40dp, capped at 371dp. For example, a 1080px screen
        // at density 3 gives 1080 - 120 = 960, which is under the 1113 cap; a 1440px screen gives
        // 1320, which is cut to 1113.
        int width = ToolUtils.getDisplayWidthPixels(mContext) - ToolUtils.dp2px(mContext, 40);
        int widthMax = ToolUtils.dp2px(mContext, 371);
        if (width > widthMax) {
            width = widthMax;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRlDialogContainer.setLayoutParams(params);
    }

    private void initData() {
        mCacheSize = getIntent().getLongExtra(INTENT_KEY_SIZE, 0);
        // The byte count is converted to MB units. The trailing space in " MB " separates the
        // number from the sentence, and mSizeStr is reused later in the "cleaned" text.
        mSizeStr = UnitConverter.unitConverter(mCacheSize, UnitConverter.SizeType.B, UnitConverter.SizeType.MB) + " MB ";
        String textDes = mSizeStr + "remaining files detected.";
        SpannableString textDesSpannable = new SpannableString(textDes);
        // The cast applies to getTextSize before the multiply, so a 36.5px size becomes 36 and
        // then 36*10/9 = 40px.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) mTvTipsDes.getTextSize() * 10 / 9);
        // The size, bold and colour spans cover only the mSizeStr prefix, so only the amount is
        // emphasised.
        textDesSpannable.setSpan(sizeSpan, 0, mSizeStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        textDesSpannable.setSpan(styleSpan, 0, mSizeStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Opaque red, with ARGB alpha ff.
        textDesSpannable.setSpan(new ForegroundColorSpan(0xffff0000), 0, mSizeStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mTvTipsDes.setText(textDesSpannable);
    }

    private void initEvent() {
        mRippleBtnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCleanBtn();
            }
        });

        findViewById(R.id.iv_uninstalled_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_uninstalled_dialog_toast_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Full-screen window pinned to the top. FLAG_NOT_TOUCH_MODAL passes touches outside the window
     * to the windows behind it, which matters once the height is shrunk to WRAP_CONTENT at the end
     * of the dialog fade.
     */
    private void initWindow() {
        mWindow = getWindow();
        mWindow.setGravity(Gravity.TOP);
        mWindowAttributes = mWindow.getAttributes();
        mWindowAttributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mWindowAttributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mWindowAttributes.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWindow.setAttributes(mWindowAttributes);
    }

    private UninstallPresenter mPresenter;


    /**
     * Set by showAd; decides whether the Lottie end listener reveals the ad or schedules
     * finishing.
     */
    private boolean mHasLoadAd;

    /**
     * The ad request goes out before the animations so it can arrive while they play. The cleaning
     * task runs alongside the animations, and the UI never waits on its result.
     */
    private void onClickCleanBtn() {

        mPresenter.clickCleanBtn();

        mPresenter.loadAd(mContext.getString(R.string.lwp_uninstall_boost_native));

        startDialog2ToastAnim();

        startCleanTask();
    }

    private void startDialog2ToastAnim() {
        // Blocks repeat taps so the fade and the cleaning task start only once.
        mRippleBtnClean.setClickable(false);

        // Over 300ms the dialog alpha runs from 1 to 0, and the black background copies that
        // value. Scale runs from 1.0 down to 0.85: a fraction of 0 gives 1*0.15+0.85 = 1.0, and a
        // fraction of 1 gives 0.85.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mRlDialogContainer, "Alpha", 1, 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mViewBg.setAlpha((Float) animation.getAnimatedValue());

                float fraction = 1 - animation.getAnimatedFraction();
                mRlDialogContainer.setScaleX(fraction * 0.15f + 0.85f);
                mRlDialogContainer.setScaleY(fraction * 0.15f + 0.85f);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Swaps the dialog for the toast and hides the background. Both the root layout
                // and the window shrink to wrap content, so the rest of the screen becomes
                // touchable again.
                mRlToastContainer.setVisibility(View.VISIBLE);
                mRlDialogContainer.setVisibility(View.GONE);
                mRippleBtnClean.stop();
                mViewBg.setVisibility(View.GONE);
                mRlContentView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mWindowAttributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mWindow.setAttributes(mWindowAttributes);
                startCleanAnim();
            }
        });
        animator.start();
    }

    @SuppressLint("SetTextI18n")
    private void startCleanAnim() {
        // Fades the toast in while growing it from 0.9 to 1.0 scale. The Lottie clip starts once
        // past 90% of this fade, and the isAnimating check stops it from restarting on later
        // frames.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mRlToastContainer, "Alpha", 0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                mRlToastContainer.setScaleX(fraction * 0.1f + 0.9f);
                mRlToastContainer.setScaleY(fraction * 0.1f + 0.9f);

                if (animation.getAnimatedFraction() > 0.9 && !mLottieAnimView.isAnimating()) {
                    mLottieAnimView.playAnimation();
                }
            }
        });
        animator.start();

        // Plays the clip once, so its end listener fires.
        mLottieAnimView.loop(false);
        mLottieAnimView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Ensures the text swap fires once per play; it resets when the fraction returns to 0
            // on a replay.
            boolean isSetText = false;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                if (fraction == 0) {
                    isSetText = false;
                }

                // At 75% of the clip, the cleaning label is swapped for "<size> MB  cleaned",
                // which has a double space because mSizeStr already ends with a space.
                if (fraction > 0.75 && !isSetText) {
                    startCleanStateChangeAnim();
                    mTvCleaned.setText(mSizeStr + " cleaned");
                    isSetText = true;
                }
            }
        });
        mLottieAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The visibility check keeps showAdEvent from firing twice when showAd already
                // revealed the container. Without an ad, the activity closes after 2000ms unless
                // showAd cancels it first.
                mPresenter.showResultDialog();
                if (mHasLoadAd) {
                    if(mNativeAdContainer.getVisibility() != View.VISIBLE){
                        mNativeAdContainer.setVisibility(View.VISIBLE);
                        unInstallAppDesc.setVisibility(View.VISIBLE);
                        mPresenter.showAdEvent();
                    }
                }else {
                    mHandler.postDelayed(finishRunnable,2000);
                }
            }
        });
    }

    @Override
    public void showAd(AmberNativeAd amberNativeAd) {
        mHasLoadAd = true;

        mHandler.removeCallbacks(finishRunnable);


        TransitionManager.beginDelayedTransition((ViewGroup) mNativeAdContainer.getParent());
        View adView = amberNativeAd.createAdView(mNativeAdContainer);
        amberNativeAd.renderAdView(adView);
        List<View> views = new ArrayList<>();
        views.add(adView.findViewById(R.id.tv_action));
        amberNativeAd.prepare(adView,views);

        mNativeAdContainer.addView(adView);
        if(mLottieAnimView.getProgress()==1
                && mNativeAdContainer.getVisibility() != View.VISIBLE){
            mNativeAdContainer.setVisibility(View.VISIBLE);
            unInstallAppDesc.setVisibility(View.VISIBLE);
            mPresenter.showAdEvent();
        }
    }

    private void startCleanStateChangeAnim() {
        // Integer division: a 41px-tall view gives transY = 20. The cleaned text rises from
        // +transY to 0 while fading in, and the cleaning text rises from 0 to -transY while fading
        // out.
        final float transY = mTvCleaned.getHeight() / 2;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                float value = (Float) animation.getAnimatedValue();
                mTvCleaned.setAlpha(value);
                mTvCleaned.setTranslationY((1 - fraction) * transY);

                mTvCleaning.setAlpha(1 - value);
                mTvCleaning.setTranslationY(-fraction * transY);
            }
        });
        animator.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the exit animation, including for the close buttons and finishRunnable.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back is honoured only while the first dialog is visible; during the toast and cleaning
        // phase it is ignored.
        if (mRlDialogContainer.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        }
    }

    private void startCleanTask() {
        // Hands the cache list to JunkManager with a listener whose callbacks do nothing, so
        // progress and results do not affect the UI; the final argument is null.
        JunkManager.getInstance(mContext).optimization(mContext, mAppCacheList, new IExecListener<AppJunk, Long>() {

            @Override
            public void onStart(Context context, Long clearTotalSize, Long needOptSize) {
            }

            @Override
            public void onProgress(Context context, int progress, int totalNum, int currProgress, Long clearTotalSize, Long needOptSize, Long optSize, AppJunk nowClearTask) {
            }

            @Override
            public void onSuccess(Context context, Long optSize, Long beforeSize, Long afterSize) {

            }

            @Override
            public void onError(Context context, int type, String state) {

            }

            @Override
            public void onComplete(Context context) {
            }
        }, null);
    }
}
