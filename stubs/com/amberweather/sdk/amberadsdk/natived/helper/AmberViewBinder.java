// Stands in for the AmberAd SDK (the maker's ad library, not served by any registry): which views
// of the ad layout show which part of a native ad.
package com.amberweather.sdk.amberadsdk.natived.helper;

public class AmberViewBinder {

    public final int layoutId;
    public final int mainImageId;
    public final int iconImageId;
    public final int callToActionId;
    public final int textId;

    private AmberViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        mainImageId = builder.mainImageId;
        iconImageId = builder.iconImageId;
        callToActionId = builder.callToActionId;
        textId = builder.textId;
    }

    public static class Builder {
        private final int layoutId;
        private int mainImageId;
        private int iconImageId;
        private int callToActionId;
        private int textId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder mainImageId(int id) {
            mainImageId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder textId(int id) {
            textId = id;
            return this;
        }

        public AmberViewBinder build() {
            return new AmberViewBinder(this);
        }
    }
}
