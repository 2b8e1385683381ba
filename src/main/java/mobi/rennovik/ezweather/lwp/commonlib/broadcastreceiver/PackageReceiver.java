/*
 * Handles package-added and package-removed broadcasts. From Android O on, an action carrying the
 * prefix tested below is cut back to the standard action name. A fresh install, not a replacement,
 * sends statistics for the new package and asks CleanAppService for install handling. A fresh
 * removal asks CleanAppService for uninstall handling. Broadcasts with EXTRA_REPLACING set to true
 * are ignored in both cases.
 */
package mobi.rennovik.ezweather.lwp.commonlib.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.amberutils.LwpPreference;
import com.renrafen.amberutils.ToolUtils;
import com.renrafen.callerlib.player.CallerHelper;
import com.renrafen.callerlib.player.util.CallerPreferce;

import java.util.HashMap;
import java.util.Map;

import mobi.rennovik.ezweather.lwp.commonlib.clean.CleanAppService;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

public class PackageReceiver extends BroadcastReceiver {

    public static final String LAUNCHER_PKG_NAME = "com.renrafen.launcher"; // 桌面应用包名
    public static final String LWP_METADATA_KEY = "IS_AMBER_LWP"; // 动态壁纸应用的 meta-data 标识
    /**
     * A package whose meta-data holds a non-empty string under this key counts as a launcher item
     * install.
     */
    public static final String LAUNCHER_METADATA_KEY = "LAUNCHER_SKIN";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("xzq", "PackageReceiver: ");
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        // When the action contains the prefix, that many characters are cut from the front. For
        // example, the prefix followed by ACTION_PACKAGE_ADDED becomes ACTION_PACKAGE_ADDED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (action.contains("amber_")) {
                action = action.substring("amber_".length());
            }
        }
        boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (action.equals(Intent.ACTION_PACKAGE_ADDED) && intent.getData() != null) {
            // The scheme-specific part of the package: data URI is the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (!isUpdate) {
                sendEvent(context, packageName);
                // 应用安装
                CleanAppService.startCleanAppService(context,packageName,CleanAppService.CLEAN_TYPE_INSTALL);
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && intent.getData() != null) {
            String packageName = intent.getData().getSchemeSpecificPart();
            if (!isUpdate) {
                // 应用卸载，清理缓存
                CleanAppService.startCleanAppService(context,packageName,CleanAppService.CLEAN_TYPE_UNINSTALL);
            }
        }
    }

    /**
     * The meta-data checks are ordered and exclusive: the wallpaper flag first, then the launcher
     * key, then the configured caller package, so at most one of these events is sent. The
     * stored-event lookup below runs whether or not application info was found.
     */
    private void sendEvent(Context context, String packageName) {
        ApplicationInfo applicationInfo = ToolUtils.getMetaDataApplicationInfo(context, packageName);
        if (applicationInfo != null) {
            if (applicationInfo.metaData.getBoolean(LWP_METADATA_KEY)) {
                LwpStatistics.sendEvent(context, LwpStatistics.EVENT_LWP_INSTALL);
                HashMap<String, String> map = new HashMap<>();
                map.put("pkgName", packageName);
                LwpStatistics.saveAndShowTestLog(context, "test_lwp_item_installed", map);
            } else if (!TextUtils.isEmpty(applicationInfo.metaData.getString(LAUNCHER_METADATA_KEY))) {
                HashMap<String, String> map = new HashMap<>();
                map.put("launcher_installed", "" + ToolUtils.isAppExist(context, LAUNCHER_PKG_NAME));
                LwpStatistics.sendEvent(context, LwpStatistics.EVENT_LAUNCHER_ITEM_INSTALLED, map);
            } else if (packageName.equals(CallerPreferce.getCallerPkgName(context))) {
                LwpStatistics.sendEvent(context, LwpStatistics.EVENT_CALLER_INSTALL);
                CallerHelper.startCaller(context);
            }
        }

        String value = LwpPreference.getEventNameByInstallPkgName(context, packageName);
        if (!TextUtils.isEmpty(value)) {
            // The stored value is a #-separated list of key&value pairs, one keyed eventName. For
            // example, eventName&install_x#from&banner sends event install_x with parameters
            // {from=banner}.
            String[] values = value.split("#");
            Map<String, String> map = new HashMap<>();
            for (String s : values) {
                String[] pair = s.split("&");
                map.put(pair[0], pair[1]);
            }

            String eventName = map.get("eventName");
            // eventName is removed so that only the remaining pairs go out as event parameters.
            map.remove("eventName");
            LwpStatistics.onUMEvent(context, eventName, map);
        }
    }
}
