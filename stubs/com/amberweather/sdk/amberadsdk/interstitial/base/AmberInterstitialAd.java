// Stands in for the AmberAd SDK (the maker's ad library, not served by any registry): an
// interstitial that is never filled, so it is never loaded and has nothing to show.
package com.amberweather.sdk.amberadsdk.interstitial.base;

public class AmberInterstitialAd {

    public boolean isAdLoad() {
        return false;
    }

    public void showAd() {
    }
}
