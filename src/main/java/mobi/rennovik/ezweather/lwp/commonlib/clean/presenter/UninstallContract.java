/*
 * Pairs a presenter, which drives the clean dialog, the clean button, the result dialog and ad
 * loading, with a view that receives the loaded AmberNativeAd to show.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.presenter;

import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeAd;

public interface UninstallContract {

    interface Presenter {
        void showCleanDialog();

        void clickCleanBtn();

        void showResultDialog();

        void loadAd(String adID);

        void showAdEvent();
    }

    interface BaseView {
        void showAd(AmberNativeAd amberNativeAd);
    }
}
