/*
 * Sends work to other code named only by strings. One method starts a launcher's skin-change
 * activity and names this app's package as the skin source. The other builds a live-wallpaper
 * SurfaceView by calling, through reflection, a helper class in this app's own package.
 */
package mobi.rennovik.ezweather.widget.mul_store.launcherflow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.SurfaceView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LauncherUtils {

    /**
     * A null or empty package falls back to a fixed default. NEW_TASK lets a non-Activity context
     * start the activity, and the timestamp extra gives each request a distinct value.
     */
    public static void applySkin(Context context, String launcherPkg) {
        if (TextUtils.isEmpty(launcherPkg)) {
            launcherPkg = "com.renrafen.launcher";
        }
        Intent intent = new Intent("com.renrafen.launcher.action.CHANGE_SKIN");
        ComponentName componentName = new ComponentName(launcherPkg, "com.renrafen.launcher.Launcher");
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("launcher_skin_pkg_extra", context.getPackageName());
        intent.putExtra("launcher_skin_timestamp", System.currentTimeMillis());
        context.startActivity(intent);
    }

    /**
     * Loads <package>.LwpHelper, builds it with its no-arg constructor and invokes the public
     * method functionName(Context). Any caught reflection failure is printed and null is returned,
     * so callers must handle null.
     */
    public static SurfaceView getLwpSurfaceView(Context context, String functionName) {
        ClassLoader classLoader = context.getClassLoader();
        SurfaceView surfaceView = null;
        try {
            Class<?> helperClass = classLoader.loadClass(context.getPackageName() + ".LwpHelper");
            Object helper = helperClass.newInstance();
            Method method = helperClass.getMethod(functionName, Context.class);
            surfaceView = (SurfaceView) method.invoke(helper, context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return surfaceView;
    }
}
