/*
 * Shows a full-screen, top-aligned dialog asking whether to delete installation files, then on the
 * clean button turns it into a smaller toast panel that plays a Lottie animation and may show a
 * native ad. onCreate finds the views, sizes the dialog, sets the text, attaches click listeners
 * and adjusts the window, in that order. The presenter receives the clean click and the ad
 * request, and answers through the BaseView callback showAd. Two animators run in sequence: the
 * dialog fades and shrinks, then the toast fades and grows and starts the Lottie animation.
 * mHasLoadAd and finishRunnable are shared by showAd and the Lottie end listener, so either the ad
 * is revealed or the activity closes after two seconds.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.transition.TransitionManager;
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
import mobi.rennovik.ezweather.lwp.commonlib.clean.presenter.UninstallContract;
import mobi.rennovik.ezweather.lwp.commonlib.clean.presenter.UninstallPresenter;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

public class InstalledDialogActivity extends Activity implements UninstallContract.BaseView {
    private static final String TAG = "UninstalledDialog";

    private Context mContext;
    /**
     * Set only by showAd; read when the Lottie animation ends to choose between revealing the ad
     * and scheduling finish.
     */
    private boolean mHasLoadAd;
    protected LottieAnimationView mLottieAnimView;
    private ViewGroup mNativeAdContainer;
    private UninstallPresenter mPresenter;
    private RippleBtn mRippleBtnClean;
    private RelativeLayout mRlContentView;
    private RelativeLayout mRlDialogContainer;
    private ViewGroup mRlToastContainer;
    private TextView mTvCleaned;
    private TextView mTvCleaning;
    private TextView mTvTipsDes;
    private View mViewBg;
    private Window mWindow;
    /**
     * Kept as a field so the end of the dialog-to-toast animation can shrink the window height to
     * WRAP_CONTENT and reapply it.
     */
    private WindowManager.LayoutParams mWindowAttributes;
    private LinearLayout unInstallAppDesc;
    /**
     * Runs finishRunnable on the main thread 2000 ms after the Lottie animation ends when no ad
     * has loaded; showAd removes that pending callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            InstalledDialogActivity.this.finish();
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen, and CLEAR_TASK clears
     * the task it lands in first. Any exception from startActivity is printed and swallowed, so
     * callers get no failure signal.
     */
    public static void start(Context context) {
        try {
            Intent starter = new Intent(context, InstalledDialogActivity.class);
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(starter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        this.mContext = this;
        setContentView(R.layout.activity_installed_dialog);
        // The presenter must exist before findView, because findView calls
        // mPresenter.showCleanDialog and would otherwise hit a null field.
        this.mPresenter = new UninstallPresenter(this, this);
        findView();
        initViewParams();
        initData();
        initEvent();
        initWindow();
    }

    /**
     * finish only marks the activity to close; onCreate still runs the remaining setup steps after
     * this returns.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
    }

    private void findView() {
        // Besides binding views, this logs the dialog-shown event and tells the presenter the
        // clean dialog is displayed.
        LwpStatistics.sendEvent(this.mContext, "pro_installcaler_dailog");
        this.mPresenter.showCleanDialog();
        this.mRlContentView = (RelativeLayout) findViewById(R.id.rl_root);
        this.mTvTipsDes = (TextView) findViewById(R.id.tv_tips_des);
        this.mRippleBtnClean = (RippleBtn) findViewById(R.id.btn_clean);
        this.mLottieAnimView = (LottieAnimationView) findViewById(R.id.lottie_animation_view_installed_dialog);
        this.mTvCleaning = (TextView) findViewById(R.id.tv_installed_dialog_cleaning);
        this.mTvCleaned = (TextView) findViewById(R.id.tv_uninstalled_dialog_cleaned);
        this.mRlDialogContainer = (RelativeLayout) findViewById(R.id.rl_dialog_container);
        this.mRlToastContainer = (ViewGroup) findViewById(R.id.rl_uninstalled_dialog_toast_container);
        this.unInstallAppDesc = (LinearLayout) findViewById(R.id.ll_uninstall_app_desc);
        this.mViewBg = findViewById(R.id.view_black_bg);
        this.mNativeAdContainer = (ViewGroup) findViewById(R.id.ll_uninstall_clean_native_ad_container);
    }

    private void initViewParams() {
        // Screen width minus 40 dp, capped at 371 dp. At density 3 on a 1080 px screen: 1080 - 120
        // = 960, below the 1113 px cap, so 960 is used. At density 2 on a 1440 px screen: 1360
        // exceeds 742, so 742 is used.
        int width = ToolUtils.getDisplayWidthPixels(this.mContext) - ToolUtils.dp2px(this.mContext, 40.0f);
        int widthMax = ToolUtils.dp2px(this.mContext, 371.0f);
        if (width > widthMax) {
            width = widthMax;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.mRlDialogContainer.setLayoutParams(params);
    }

    private void initData() {
        this.mTvTipsDes.setText("Delete Installation Files?");
    }

    private void initEvent() {
        this.mRippleBtnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InstalledDialogActivity.this.onClickCleanBtn();
            }
        });
        findViewById(R.id.iv_uninstalled_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InstalledDialogActivity.this.finish();
            }
        });
        findViewById(R.id.iv_uninstalled_dialog_toast_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InstalledDialogActivity.this.finish();
            }
        });
    }

    private void initWindow() {
        this.mWindow = getWindow();
        // Top gravity with MATCH_PARENT size covers the screen; FLAG_NOT_TOUCH_MODAL passes
        // touches outside the window to windows behind it.
        this.mWindow.setGravity(Gravity.TOP);
        this.mWindowAttributes = this.mWindow.getAttributes();
        this.mWindowAttributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.mWindowAttributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.mWindowAttributes.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.mWindow.setAttributes(this.mWindowAttributes);
    }

    private void onClickCleanBtn() {
        // The ad is requested before the animations start, so loading overlaps them and showAd may
        // arrive before or after the Lottie animation ends.
        this.mPresenter.clickCleanBtn();
        this.mPresenter.loadAd(this.mContext.getString(R.string.lwp_install_boost_native));
        startDialog2ToastAnim();
    }

    private void startDialog2ToastAnim() {
        // Blocks further clicks, so a second tap cannot request another ad or restart the
        // animation chain.
        this.mRippleBtnClean.setClickable(false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.mRlDialogContainer, "Alpha", 1.0f, 0.0f);
        animator.setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                InstalledDialogActivity.this.mViewBg.setAlpha((Float) animation.getAnimatedValue());
                // Scale runs from 1.0 down to 0.85 as the fraction rises. At fraction 0.5,
                // oldScale is 0.5 and scale is 0.925. The black background's alpha follows the
                // container's alpha.
                float oldScale = 1.0f - animation.getAnimatedFraction();
                InstalledDialogActivity.this.mRlDialogContainer.setScaleX((0.15f * oldScale) + 0.85f);
                InstalledDialogActivity.this.mRlDialogContainer.setScaleY((0.15f * oldScale) + 0.85f);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The dialog is swapped for the toast panel.
                InstalledDialogActivity.this.mRlToastContainer.setVisibility(View.VISIBLE);
                InstalledDialogActivity.this.mRlDialogContainer.setVisibility(View.GONE);
                InstalledDialogActivity.this.mRippleBtnClean.stop();
                InstalledDialogActivity.this.mViewBg.setVisibility(View.GONE);
                // The root view and the window both shrink to wrap the toast. With top gravity and
                // FLAG_NOT_TOUCH_MODAL, touches below the toast then reach the windows behind it.
                InstalledDialogActivity.this.mRlContentView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                InstalledDialogActivity.this.mWindowAttributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                InstalledDialogActivity.this.mWindow.setAttributes(InstalledDialogActivity.this.mWindowAttributes);
                InstalledDialogActivity.this.startCleanAnim();
            }
        });
        animator.start();
    }

    @SuppressLint("SetTextI18n")
    private void startCleanAnim() {
        // No duration is set, so the animator uses the default of 300 ms. The toast scales from
        // 0.9 up to 1.0 while fading in.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.mRlToastContainer, "Alpha", 0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                InstalledDialogActivity.this.mRlToastContainer.setScaleX((0.1f * fraction) + 0.9f);
                InstalledDialogActivity.this.mRlToastContainer.setScaleY((0.1f * fraction) + 0.9f);
                // The Lottie animation starts once the fade passes 90 percent. The isAnimating
                // check stops later update frames from restarting it.
                if (animation.getAnimatedFraction() > 0.9d && !InstalledDialogActivity.this.mLottieAnimView.isAnimating()) {
                    InstalledDialogActivity.this.mLottieAnimView.playAnimation();
                }
            }
        });
        animator.start();
        // Playing once, without looping, makes the end listener fire, and that listener drives the
        // result display and closing.
        this.mLottieAnimView.loop(false);
        this.mLottieAnimView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            boolean isSetText = false;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();
                if (animatedFraction == 0.0f) {
                    this.isSetText = false;
                }
                if (animatedFraction > 0.75d && !this.isSetText) {
                    this.isSetText = true;
                }
            }
        });
        this.mLottieAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The end of the Lottie animation marks the clean as done and reports the result
                // screen to the presenter.
                InstalledDialogActivity.this.mTvCleaning.setText(" cleaned");
                InstalledDialogActivity.this.mPresenter.showResultDialog();
                // With an ad loaded, the container is revealed once and the activity stays open
                // until closed by the user. Without an ad, finish is scheduled after 2000 ms, and
                // a late showAd cancels it.
                if (InstalledDialogActivity.this.mHasLoadAd) {
                    if (InstalledDialogActivity.this.mNativeAdContainer.getVisibility() != View.VISIBLE) {
                        InstalledDialogActivity.this.mNativeAdContainer.setVisibility(View.VISIBLE);
                        InstalledDialogActivity.this.unInstallAppDesc.setVisibility(View.VISIBLE);
                        InstalledDialogActivity.this.mPresenter.showAdEvent();
                    }
                    return;
                }
                InstalledDialogActivity.this.mHandler.postDelayed(InstalledDialogActivity.this.finishRunnable, 2000L);
            }
        });
    }

    @Override
    public void showAd(AmberNativeAd amberNativeAd) {
        this.mHasLoadAd = true;
        this.mHandler.removeCallbacks(this.finishRunnable);
        TransitionManager.beginDelayedTransition((ViewGroup) this.mNativeAdContainer.getParent());
        View adView = amberNativeAd.createAdView(this.mNativeAdContainer);
        amberNativeAd.renderAdView(adView);
        List<View> views = new ArrayList<>();
        views.add(adView.findViewById(R.id.tv_action));
        amberNativeAd.prepare(adView, views);
        this.mNativeAdContainer.addView(adView);
        if (this.mLottieAnimView.getProgress() == 1.0f && this.mNativeAdContainer.getVisibility() != View.VISIBLE) {
            this.mNativeAdContainer.setVisibility(View.VISIBLE);
            this.unInstallAppDesc.setVisibility(View.VISIBLE);
            this.mPresenter.showAdEvent();
        }
    }

    private void startCleanStateChangeAnim() {
        // The height is divided as an int before widening, so a 45 px view gives 22, not 22.5.
        final float transY = this.mTvCleaned.getHeight() / 2;
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Cross-fades the two labels: cleaned fades in while rising from transY to 0, and
                // cleaning fades out while moving from 0 to -transY.
                float fraction = animation.getAnimatedFraction();
                float alpha = (Float) animation.getAnimatedValue();
                InstalledDialogActivity.this.mTvCleaned.setAlpha(alpha);
                InstalledDialogActivity.this.mTvCleaned.setTranslationY((1.0f - fraction) * transY);
                InstalledDialogActivity.this.mTvCleaning.setAlpha(1.0f - alpha);
                InstalledDialogActivity.this.mTvCleaning.setTranslationY((-fraction) * transY);
            }
        });
        va.start();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        if (this.mRlDialogContainer.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        }
    }
}
