/*
 * Application subclass holding process-wide static state: the parsed city list that
 * CityDataManager caches and replaces, one shared bitmap slot, and a lazily created instance;
 * onCreate turns on Umeng analytics debug mode before calling super.
 */
package mobi.rennovik.weather;

import android.app.Application;
import android.graphics.Bitmap;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import mobi.rennovik.weather.data.CityData;

public class MyApplication extends Application {
    /**
     * Shared with CityDataManager, which reads it, assigns a new list after each parse and mutates
     * it in place before saving.
     */
    public static ArrayList<CityData> cacheList = new ArrayList<CityData>();

    public static Bitmap getBitmap() {
        return bitmap;
    }


    private static Bitmap bitmap;

    public static void setBitmap(Bitmap bitmap) {
        MyApplication.bitmap = bitmap;
    }

    private static MyApplication app;

    public static MyApplication getInstance() {
        if (app == null) {
            app = new MyApplication();
        }
        return app;
    }

    public MyApplication() {
    }

    @Override
    public void onCreate() {
        MobclickAgent.setDebugMode(true);
        super.onCreate();
    }
}
