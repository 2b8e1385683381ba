/*
 * Plain View with no drawing of its own; only its background colour shows.
 */
package com.renrafen.blurayfilterlib.view;

import android.content.Context;
import android.view.View;

/**
 * 全屏悬浮层，颜色由背景色决定
 */
public class BluRayView extends View {

    public BluRayView(Context context) {
        super(context);
    }
}
