/*
 * Presenter for the uninstall screen, connecting a view to a native ad request. Only loadAd has a
 * body. It binds an ad layout, requests an ad, and hands a loaded ad to the view through showAd.
 * The other contract methods do nothing.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.presenter;

import android.content.Context;

import com.amberweather.sdk.amberadsdk.manager.AmberNativeManager;
import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeAd;
import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.amberweather.sdk.amberadsdk.natived.helper.AmberViewBinder;

import mobi.rennovik.ezweather.lwp.commonlib.R;

public class UninstallPresenter implements UninstallContract.Presenter {

    private UninstallContract.BaseView mBaseView;
    private Context mContext;

    public UninstallPresenter(Context pContext, UninstallContract.BaseView pBaseView) {
        this.mContext = pContext;
        this.mBaseView = pBaseView;
    }

    @Override
    public void showCleanDialog() {

    }

    @Override
    public void clickCleanBtn() {

    }

    @Override
    public void showResultDialog() {

    }

    @Override
    public void loadAd(String adID) {
        // Maps the views of the ad layout to the image, icon, call-to-action and headline slots,
        // so the layout must contain all four ids.
        AmberViewBinder viewBinder = new AmberViewBinder.Builder(R.layout.ad_admob_media_include)
                .mainImageId(R.id.iv_ad_main_img).iconImageId(R.id.iv_ad_logo).callToActionId(R.id.tv_action)
                .textId(R.id.tv_head_line).build();

        // The manager receives the application context instead of mContext, together with the app
        // id read from string resources and the ad unit id given by the caller.
        AmberNativeManager amberNativeManager = new AmberNativeManager(mContext.getApplicationContext(),
                mContext.getString(R.string.amber_ad_app_id), adID, viewBinder, new AmberNativeEventListener() {
            @Override
            public void onNativeAdLoaded(AmberNativeAd amberNativeAd) {
                // A loaded ad is the only event that reaches the view; a failure, click,
                // impression or request leaves the view unchanged.
                mBaseView.showAd(amberNativeAd);
            }

            @Override
            public void onNativeAdFailed(String s) {

            }

            @Override
            public void onNativeAdClick(AmberNativeAd amberNativeAd) {

            }

            @Override
            public void onNativeAdImpression(AmberNativeAd amberNativeAd) {

            }

            @Override
            public void onNativeAdRequest(AmberNativeAd amberNativeAd) {

            }
        });
        // Nothing is fetched until requestAd is called, and the loaded ad is delivered later
        // through the listener above.
        amberNativeManager.requestAd();
    }

    @Override
    public void showAdEvent() {

    }
}
