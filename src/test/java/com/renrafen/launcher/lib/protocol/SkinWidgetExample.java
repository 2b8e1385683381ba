package com.renrafen.launcher.lib.protocol;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.launcher.lib.protocol.base.protocol.IProtocol;
import com.renrafen.launcher.lib.protocol.base.protocol.ProtocolManager;
import com.renrafen.launcher.lib.protocol.data.cityWeather.CityWeather;
import com.renrafen.launcher.lib.protocol.skin.imp.SkinWidgetDefaultImp;
import com.renrafen.launchersdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: plays the launcher that hosts the skin widget. Run with
 * mvn -B test -Dtest=SkinWidgetExample -Dsurefire.failIfNoSpecifiedTests=false
 * It writes launch/skin-1.png (first data) and launch/skin-2.png (after a push) under the build dir.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class SkinWidgetExample {

    @Test
    public void runLauncher() throws Exception {
        // Sends Log output to standard output so the widget's lifecycle messages appear with the
        // printed steps.
        ShadowLog.stream = System.out; // the widget's lifecycle log (tag LauncherSkin)
        Context app = RuntimeEnvironment.getApplication();
        // Answers only the type 1 CityWeather request, with 21 °C, icon code 1 and daytime; type 2
        // requests are taps and are only printed.
        ProtocolManager.getInstance().setDataSource(new ProtocolManager.IProtocolDataSource() {
            @Override
            public void onRequest(Class<? extends IProtocol> protocol, int type, Bundle bundle,
                                  ProtocolManager.IProtocolDataResult result) {
                System.out.println("launcher: request " + protocol.getSimpleName() + " type " + type
                        + (bundle == null ? "" : " " + bundle));
                if (protocol == CityWeather.class && type == 1) {
                    result.onSuccess(city(21, 1, true));
                    result.onComplete();
                } else if (type == 2) {
                    System.out.println("launcher: user tapped, would open its "
                            + protocol.getSimpleName() + " screen");
                }
            }
        });

        SkinWidgetDefaultImp widget = new SkinWidgetDefaultImp(app, app);
        // At w411dp-h731dp-xxhdpi (3x) these are 1233 by 2193 pixels, so the widget is created at
        // 1233 by 411.
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = app.getResources().getDisplayMetrics().heightPixels;
        // widget size, then the most the launcher can give it
        widget.performCreate(screenWidth, screenWidth / 3, screenWidth, screenHeight);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // Full width and wrapped height, so the widget's own height decides the saved image's
        // height.
        launcher.setContentView(widget, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs work the widget posted on attach before its texts are read.
        ShadowLooper.idleMainLooper();
        System.out.println("widget shows: " + texts(widget));
        // The output folder comes from the launch.dir system property, with target/launch as the
        // default.
        File out = new File(System.getProperty("launch.dir", "target/launch"));
        save(widget, new File(out, "skin-1.png"));

        System.out.println("launcher: pushes new weather (-3 C, snow, night)");
        // The push goes straight to registered observers without a request, so the second image
        // shows -3 °C.
        ProtocolManager.getInstance().notifyProtocolData(city(-3, 19, false));
        ShadowLooper.idleMainLooper();
        System.out.println("widget shows: " + texts(widget));
        save(widget, new File(out, "skin-2.png"));

        // Each click sends a type 2 request, which the data source above prints.
        for (int id : new int[]{R.id.tv_skin_time, R.id.tv_skin_date, R.id.ll_weather_click}) {
            System.out.println("user taps " + app.getResources().getResourceEntryName(id));
            widget.findViewById(id).performClick();
        }

        ((ViewGroup) widget.getParent()).removeView(widget);
        // Detaching first runs pause and stop, so destroy comes last.
        widget.performDestroy();
        // Clears the singleton's data source so later tests in the run don't see it.
        ProtocolManager.getInstance().setDataSource(null);
        System.out.println("widget removed and destroyed");
    }

    private static CityWeather city(float celsius, int code, boolean day) {
        // Starts from SkinWidgetTest's current-city builder, then sets the icon code and the day
        // flag.
        CityWeather city = SkinWidgetTest.city(true, celsius);
        city.weatherData.currentConditions.weatherIcon = code;
        city.weatherData.currentConditions.isLight = day;
        return city;
    }

    private static String texts(SkinWidgetDefaultImp widget) {
        return ((TextView) widget.findViewById(R.id.tv_skin_time)).getText() + " | "
                + ((TextView) widget.findViewById(R.id.tv_skin_date)).getText() + " | "
                + ((TextView) widget.findViewById(R.id.tv_skin_weather_temp)).getText();
    }

    private static void save(View widget, File file) throws Exception {
        View root = widget.getRootView();
        // The bitmap is as wide as the root and 40 pixels taller than the widget, leaving a
        // 20-pixel band above and below it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), widget.getHeight() + 40,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills the background first, then shifts the canvas 20 pixels down so the widget is drawn
        // between the bands.
        canvas.drawColor(Color.rgb(30, 60, 90));
        canvas.translate(0, 20);
        widget.draw(canvas);
        // Creates the output folder if needed before writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("wrote " + file);
    }
}
