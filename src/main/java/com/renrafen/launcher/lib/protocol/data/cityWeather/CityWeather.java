/*
 * One city's weather pushed as protocol data. BundleBuilder fills one Bundle and build returns
 * that same object each time, so a setCurrent call after build also changes the Bundle already
 * handed out.
 */
package com.renrafen.launcher.lib.protocol.data.cityWeather;

import android.os.Bundle;

import com.renrafen.launcher.lib.protocol.base.protocol.IProtocol;
import com.renrafen.launcher.lib.protocol.data.weather.WeatherData;

/**
 * 一个城市的天气
 */
public class CityWeather implements IProtocol {
    /**
     * 是否为当前定位的城市
     */
    public boolean isCurrent;
    public WeatherData weatherData;

    public boolean isCurrent() {
        return isCurrent;
    }

    /**
     * 请求城市天气时的参数
     */
    public static class BundleBuilder {
        public static final String KEY_CURRENT = "is_current";

        private final Bundle mBundle = new Bundle();

        public BundleBuilder setCurrent(boolean current) {
            mBundle.putBoolean(KEY_CURRENT, current);
            return this;
        }

        public Bundle build() {
            return mBundle;
        }
    }
}
