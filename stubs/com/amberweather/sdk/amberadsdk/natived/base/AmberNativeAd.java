// Stands in for the AmberAd SDK (the maker's ad library, not served by any registry): a native ad
// that is never filled; its view is the binder's layout with no ad content in it.
package com.amberweather.sdk.amberadsdk.natived.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amberweather.sdk.amberadsdk.natived.helper.AmberViewBinder;

import java.util.List;

public class AmberNativeAd {

    private final AmberViewBinder viewBinder;

    public AmberNativeAd(AmberViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public View createAdView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(viewBinder.layoutId, parent, false);
    }

    public void renderAdView(View adView) {
    }

    public void prepare(View adView, List<View> clickViews) {
    }
}
