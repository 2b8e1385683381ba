package mobi.rennovik.ezweather.lwp.commonlib.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import java.lang.reflect.Method;
import java.util.List;

import mobi.rennovik.ezweather.lwp.commonlib.activity.LwpStoreActivity;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.ezweather.lwplib.wallpaper.BaseWallpaper;
import mobi.rennovik.ezweather.widget.mul_store.launcherflow.LauncherUtils;
import mobi.rennovik.weather.wallpaper.MyLiveWallpaperService;

public class LwpUtils {

    public static boolean isHaveGyroScope(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
    }

    /**
     * True while a live wallpaper of this app's package is the current wallpaper.
     */
    public static boolean isWallpaperUsed(Context context) {
        return MyLiveWallpaperService.isWallpaperUsed(context);
    }

    public static void sendStopUsedEvent(Context context) {
        LwpStatistics.sendEvent(context, LwpStatistics.EVENT_WALLPAPER_STOP_USE);
    }

    /**
     * The custom view of a wallpaper app's LwpHelper (see LauncherUtils.getLwpSurfaceView).
     */
    public static SurfaceView getLwpSurfaceView(Context context, String functionName) {
        return LauncherUtils.getLwpSurfaceView(context, functionName);
    }

    /**
     * The GL renderer of a wallpaper app's LwpHelper: "<package>.LwpHelper" is made with its
     * public no-arg constructor and its public method functionName(Context) is called. Null when
     * the class or method is missing or fails.
     */
    public static GLWallpaperService.Renderer getLwpGlSurface(Context context, String functionName) {
        try {
            Class<?> helperClass = context.getClassLoader().loadClass(context.getPackageName() + ".LwpHelper");
            Method method = helperClass.getMethod(functionName, Context.class);
            return (GLWallpaperService.Renderer) method.invoke(helperClass.newInstance(), context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the system preview of this app's GL wallpaper; its result comes back to the activity
     * with request code SET_WALL_PAPER_SUCCESS_CODE.
     */
    public static void launchWallpaperChooserOld(Activity activity) {
        activity.startActivityForResult(chooserIntent(new ComponentName(activity, BaseWallpaper.class)),
                LwpStoreActivity.SET_WALL_PAPER_SUCCESS_CODE);
    }

    /**
     * Opens the system preview of the live wallpaper of another installed package; nothing
     * happens when that package has none.
     */
    public static void launchWallpaperChooseOld(Fragment fragment, String pkgName) {
        Intent query = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(pkgName);
        List<ResolveInfo> services = fragment.getContext().getPackageManager().queryIntentServices(query, 0);
        if (services.isEmpty()) {
            return;
        }
        fragment.startActivityForResult(chooserIntent(new ComponentName(pkgName, services.get(0).serviceInfo.name)),
                LwpStoreActivity.SET_WALL_PAPER_SUCCESS_CODE);
    }

    /**
     * The system preview of one live wallpaper.
     */
    public static Intent chooserIntent(ComponentName wallpaper) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, wallpaper);
        return intent;
    }
}
