package com.renrafen.launcher.lib.protocol.data.weather.icon;

import android.content.Context;

/**
 * 把天气代码映射为皮肤的图标资源
 */
public interface IWeatherIconAdapter {
    /**
     * @param what    天气代码, -999 为未知
     * @param isLight 是否白天
     */
    int getIconRes(Context context, int what, boolean isLight);
}
