package com.renrafen.launcher.lib.protocol;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.launcher.lib.protocol.base.protocol.IProtocol;
import com.renrafen.launcher.lib.protocol.base.protocol.ProtocolManager;
import com.renrafen.launcher.lib.protocol.data.cityWeather.CityWeather;
import com.renrafen.launcher.lib.protocol.data.weather.WeatherData;
import com.renrafen.launcher.lib.protocol.skin.imp.SkinWidgetDefaultImp;
import com.renrafen.launchersdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SkinWidgetTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> requests = new ArrayList<>();

    @After
    public void tearDown() {
        // The data source lives in a singleton, so it is cleared after every test.
        ProtocolManager.getInstance().setDataSource(null);
    }

    /**
     * Builds the smallest CityWeather the widget will show: usable data with only a temperature in
     * its current conditions.
     */
    static CityWeather city(boolean current, float celsius) {
        CityWeather city = new CityWeather();
        city.isCurrent = current;
        city.weatherData = new WeatherData();
        city.weatherData.canUse = true;
        city.weatherData.currentConditions = new WeatherData.CurrentConditions();
        city.weatherData.currentConditions.temperature = celsius;
        return city;
    }

    /**
     * Answers only type 1 requests whose bundle marks the current city, and records every request
     * as "Name type".
     */
    private void hostAnswers(final CityWeather answer) {
        ProtocolManager.getInstance().setDataSource(new ProtocolManager.IProtocolDataSource() {
            @Override
            public void onRequest(Class<? extends IProtocol> protocol, int type, Bundle bundle,
                                  ProtocolManager.IProtocolDataResult result) {
                requests.add(protocol.getSimpleName() + " " + type);
                if (type == 1 && bundle.getBoolean(CityWeather.BundleBuilder.KEY_CURRENT)) {
                    result.onSuccess(answer);
                }
            }
        });
    }

    private String temp(SkinWidgetDefaultImp widget) {
        return ((TextView) widget.findViewById(R.id.tv_skin_weather_temp)).getText().toString();
    }

    @Test
    public void showsHostWeatherFollowsPushesAndSendsTaps() {
        hostAnswers(city(true, 21));
        SkinWidgetDefaultImp widget = new SkinWidgetDefaultImp(app, app);
        widget.performCreate(0, 0, 0, 0);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.setContentView(widget);
        // The host's answer is already shown once setContentView returns.
        assertEquals("21°C", temp(widget));

        ProtocolManager.getInstance().notifyProtocolData(city(true, -3));
        assertEquals("-3°C", temp(widget));
        // A push for a city that isn't current is ignored, so -3 stays.
        ProtocolManager.getInstance().notifyProtocolData(city(false, 30));
        assertEquals("-3°C", temp(widget));

        requests.clear();
        widget.findViewById(R.id.tv_skin_time).performClick();
        widget.findViewById(R.id.tv_skin_date).performClick();
        widget.findViewById(R.id.ll_weather_click).performClick();
        // Each tap sends one type 2 request for its protocol, in tap order.
        assertEquals("[ClockProtocol 2, CalendarProtocol 2, CityWeather 2]", requests.toString());

        // Stopped: the push is kept but shown only on the next start.
        ((ViewGroup) widget.getParent()).removeView(widget);
        // The widget is stopped, so the 5 °C push waits until it is attached again.
        ProtocolManager.getInstance().notifyProtocolData(city(true, 5));
        assertEquals("-3°C", temp(widget));
        launcher.setContentView(widget);
        assertEquals("5°C", temp(widget));

        ((ViewGroup) widget.getParent()).removeView(widget);
        widget.performDestroy();
    }

    @Test
    public void withoutHostShowsNotAvailable() {
        SkinWidgetDefaultImp widget = new SkinWidgetDefaultImp(app, app);
        widget.performCreate(0, 0, 0, 0);
        // With no data source nothing answers, so the temperature shows N/A.
        assertEquals("N/A", temp(widget));
        // Stop and destroy run without the widget ever being attached.
        widget.performStop();
        widget.performDestroy();
    }
}
