/*
 * Weather data whose display unit and icon adapter are static and shared by every instance, so
 * setting either affects all later calls. showTemperature converts the stored Celsius value only
 * when the unit is Fahrenheit and then rounds it: 20 becomes 20 × 9 / 5 + 32 = 68, shown as "68",
 * and 21.5 in Celsius is shown as "22". Icon lookup delegates to the adapter and returns 0 while
 * no adapter is set.
 */
package com.renrafen.launcher.lib.protocol.data.weather;

import android.content.Context;

import com.renrafen.launcher.lib.protocol.data.weather.icon.IWeatherIconAdapter;

/**
 * 天气数据; 温度以摄氏度保存, 按 {@link #sTempUnit} 显示
 */
public class WeatherData {
    public static final String TEMP_UNIT_C = "°C";
    public static final String TEMP_UNIT_F = "°F";

    public static String sTempUnit = TEMP_UNIT_C;

    private static IWeatherIconAdapter sIconAdapter;

    public boolean canUse;
    public CurrentConditions currentConditions;

    public static void setWeatherIconAdapter(IWeatherIconAdapter adapter) {
        sIconAdapter = adapter;
    }

    public static class CurrentConditions {
        /**
         * 摄氏温度
         */
        public float temperature;
        /**
         * 天气代码, -999 为未知
         */
        public int weatherIcon = -999;
        /**
         * 是否白天
         */
        public boolean isLight = true;

        public String showTemperature(Context context) {
            // Compared with equals, so any unit string other than TEMP_UNIT_F, TEMP_UNIT_C
            // included, shows Celsius.
            float value = TEMP_UNIT_F.equals(sTempUnit) ? temperature * 9 / 5 + 32 : temperature;
            return String.valueOf(Math.round(value));
        }

        /**
         * @return 图标资源, 未设置图标适配器时为 0
         */
        public int showWeatherIconRes(Context context) {
            return sIconAdapter == null ? 0 : sIconAdapter.getIconRes(context, weatherIcon, isLight);
        }
    }
}
