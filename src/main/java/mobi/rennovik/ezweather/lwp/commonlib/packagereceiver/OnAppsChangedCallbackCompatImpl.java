/*
 * Reacts to package install and removal callbacks from PackageReceiverHelperCompat. Each install
 * first goes through sendEvent. That method reads the new package's manifest metadata to log what
 * kind of item was installed, may start the caller component, and then sends any analytics event
 * stored for that package. After that, CleanAppService is started with the install type. Removals
 * only start CleanAppService with the uninstall type, and the other callbacks do nothing.
 */
package mobi.rennovik.ezweather.lwp.commonlib.packagereceiver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.renrafen.amberutils.LwpPreference;
import com.renrafen.amberutils.ToolUtils;
import com.renrafen.callerlib.player.CallerHelper;
import com.renrafen.callerlib.player.util.CallerPreferce;

import java.util.HashMap;
import java.util.Map;

import mobi.rennovik.ezweather.lwp.commonlib.clean.CleanAppService;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

public class OnAppsChangedCallbackCompatImpl implements PackageReceiverHelperCompat.OnAppsChangedCallbackCompat {
    private Context mContext;

    /**
     * Metadata keys read from newly installed packages: a true boolean under the first marks a
     * live wallpaper, and a non-empty string under the second marks a launcher skin.
     */
    public static final String LWP_METADATA_KEY = "IS_AMBER_LWP";
    public static final String LAUNCHER_METADATA_KEY = "LAUNCHER_SKIN";

    /**
     * Checked only to report whether this launcher is present when a skin package is installed.
     */
    public static final String LAUNCHER_PKG_NAME = "com.renrafen.launcher";

    public OnAppsChangedCallbackCompatImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void onPackageAdded(String pkgName) {
        sendEvent(mContext, pkgName);
        CleanAppService.startCleanAppService(mContext, pkgName, CleanAppService.CLEAN_TYPE_INSTALL);
    }

    @Override
    public void onPackageRemoved(String pkgName) {
        CleanAppService.startCleanAppService(mContext, pkgName, CleanAppService.CLEAN_TYPE_UNINSTALL);
    }

    @Override
    public void onPackageChanged(String pkgName) {

    }

    @Override
    public void onPackagesAvailable(String[] pkgNames, boolean isSdAvailable) {

    }

    @Override
    public void onPackagesUnavailable(String[] pkgNames, boolean isSdAvailable) {

    }

    private void sendEvent(Context context, String pkgName) {
        ApplicationInfo applicationInfo = ToolUtils.getMetaDataApplicationInfo(context, pkgName);
        // The three checks are exclusive and run in order, so a package flagged as a wallpaper
        // never reaches the launcher or caller checks.
        if (applicationInfo != null) {
            if (applicationInfo.metaData.getBoolean(LWP_METADATA_KEY)) {
                LwpStatistics.sendEvent(context, LwpStatistics.EVENT_LWP_INSTALL);

                HashMap<String, String> map = new HashMap<>();
                map.put("pkgName", pkgName);
                LwpStatistics.saveAndShowTestLog(context, "test_lwp_item_installed", map);
            } else if (!TextUtils.isEmpty(applicationInfo.metaData.getString(LAUNCHER_METADATA_KEY))) {
                HashMap<String, String> map = new HashMap<>();
                map.put("launcher_installed", ToolUtils.isAppExist(context, LAUNCHER_PKG_NAME) + "");
                LwpStatistics.sendEvent(context, LwpStatistics.EVENT_LAUNCHER_ITEM_INSTALLED, map);
            } else if(pkgName.equals(CallerPreferce.getCallerPkgName(context))){
                LwpStatistics.sendEvent(context, LwpStatistics.EVENT_CALLER_INSTALL);
                // The caller is started only for the package whose name matches the stored caller
                // package name.
                CallerHelper.startCaller(context);
            }
        }

        //友盟事件统计
        String value = LwpPreference.getEventNameByInstallPkgName(context, pkgName);
        // This part runs whether or not metadata was found; with no stored entry for this package,
        // nothing more is sent.
        if (TextUtils.isEmpty(value)) return;
        // The stored value is key&value pairs joined by #; for example,
        // "eventName&install#from&banner" yields the event name install with one parameter,
        // from=banner.
        String[] values = value.split("#");
        Map<String, String> map = new HashMap<>();
        for (String s : values) {
            String[] pair = s.split("&");
            map.put(pair[0], pair[1]);
        }
        String eventName = map.get("eventName");
        // The name is removed so that only the other pairs go out as parameters; a repeated key
        // keeps its last value.
        map.remove("eventName");
        LwpStatistics.onUMEvent(context, eventName, map);
    }
}
