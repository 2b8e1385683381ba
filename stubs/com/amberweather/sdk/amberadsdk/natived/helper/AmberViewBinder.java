// Stands in for the AmberAd SDK (the maker's ad library, not served by any registry): the ad
// layout; no ad is ever filled, so the views that would show its parts are not kept.
package com.amberweather.sdk.amberadsdk.natived.helper;

public class AmberViewBinder {

    public final int layoutId;

    private AmberViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public static class Builder {
        private final int layoutId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public AmberViewBinder build() {
            return new AmberViewBinder(layoutId);
        }
    }
}
