/*
 * Builds the ARGB colour of the two overlay layers, a fixed amber tint and black, with the
 * caller's alpha passed through unchanged, so alpha must already be 0–255.
 */
package com.renrafen.blurayfilterlib;

import android.graphics.Color;

/**
 * 蓝光过滤层与调暗层的颜色
 */
public class ColorHelper {

    //过滤蓝光的暖色（琥珀色）
    private static final int TINT_RED = 0xFF;
    private static final int TINT_GREEN = 0x99;
    private static final int TINT_BLUE = 0x00;

    public static int getBlueColorInt(int alpha) {
        return Color.argb(alpha, TINT_RED, TINT_GREEN, TINT_BLUE);
    }

    public static int getBlackColorInt(int alpha) {
        return Color.argb(alpha, 0, 0, 0);
    }
}
