/*
 * An IntentService that handles install and uninstall notices, sent through startCleanAppService,
 * on its worker thread. needToClean returns false if any installed package matching the locker or
 * launcher name is running. It also returns false if another live-wallpaper package installed
 * earlier than this app is running. When neither applies, an uninstall scans the removed package's
 * junk and shows UninstalledDialogActivity with the total size. An install shows
 * InstalledDialogActivity.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.amberutils.SystemUtil;
import com.renrafen.amberutils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.rennovik.ezweather.lwp.commonlib.clean.cache.AppJunk;
import mobi.rennovik.ezweather.lwp.commonlib.clean.cache.JunkManager;

/**
 * 应用安装或卸载后，满足一定条件（桌面/锁屏及较早安装的lwp没在运行）时弹出提示窗口
 */
public class CleanAppService extends IntentService {
    /**
     * Extra key holding the package name for both types, not only uninstalls. onHandleIntent
     * ignores intents where it is empty.
     */
    public static final String UNINSTALL_PACKAGE_NAME = "uninstall_package_name";
    public static final String CLEAN_TYPE = "clean_type";
    public static final int CLEAN_TYPE_INSTALL = 1;
    public static final int CLEAN_TYPE_UNINSTALL = 2;

    private static final String LOCKER_PACKAGE_PRE_NAME = "mobi.rennovik.ezweather.locker";
    private static final String LWP_PACKAGE_PRE_NAME = "mobi.rennovik.ezweather.livewallpaper";
    private static final String LAUNCHER_PACKAGE_NAME = "com.renrafen.launcher";

    /**
     * Exceptions from startService are caught and printed, so callers such as the package receiver
     * are not interrupted by them.
     */
    public static void startCleanAppService(Context context, String packageName, int type) {
        Intent intent = new Intent(context, CleanAppService.class);
        intent.putExtra(UNINSTALL_PACKAGE_NAME, packageName);
        intent.putExtra(CLEAN_TYPE, type);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CleanAppService() {
        super("CleanAppService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra(UNINSTALL_PACKAGE_NAME))) {
            return;
        }

        Log.v("clean", "start service: ");
        if (needToClean(this)) {
            String packageName = intent.getStringExtra(UNINSTALL_PACKAGE_NAME);
            // A missing type defaults to 0. That is not CLEAN_TYPE_UNINSTALL, so it takes the
            // install path.
            int cleanType = intent.getIntExtra(CLEAN_TYPE, 0);
            if (cleanType == CLEAN_TYPE_UNINSTALL) {
                // 扫描应用缓存，弹窗提示清理
                cleanApp(packageName);
            } else {
                // 安装后不直接清理
                InstalledDialogActivity.start(this);
            }
        }
    }

    /**
     * Returns false as soon as a blocking package is found. Both loops treat a uid of 0 or below
     * as not installed and skip it.
     */
    private boolean needToClean(Context context) {
        List<PackageInfo> packageInfos = ToolUtils.getAllPackageInfo(context);
        // 桌面或锁屏app在运行
        List<String> pkgNames = getLockerAndLauncherPkg(packageInfos);
        for (String pkgName : pkgNames) {
            int uid = SystemUtil.getPackageUid(this, pkgName);
            if (uid > 0) {
                // 是否有前台activity在运行，或是否有进程在运行
                if (SystemUtil.isAppRunning(this, pkgName) || SystemUtil.isProcessRunning(this, uid)) {
                    return false;
                }
            }
        }

        // 是否有老的lwp在运行，并且比刚安装的lwp安装时间早
        List<PackageInfo> lwpPackageInfos = getLwpPackageInfo(context, packageInfos);
        // With no info for this app, or no other wallpaper packages, the dialog is allowed.
        PackageInfo currentInfo = ToolUtils.getPackageInfo(context);
        if (currentInfo == null || lwpPackageInfos == null || lwpPackageInfos.size() == 0) {
            return true;
        }

        for (PackageInfo packageInfo : lwpPackageInfos) {
            String packageName = packageInfo.packageName;
            int uid = SystemUtil.getPackageUid(this, packageName);
            if (uid > 0) {
                if (SystemUtil.isAppRunning(this, packageName) || SystemUtil.isProcessRunning(this, uid)) {
                    // Only a running wallpaper installed strictly earlier blocks. If this app's
                    // firstInstallTime is 2000, a running one at 1000 blocks; one at 3000 or 2000
                    // does not.
                    if (packageInfo.firstInstallTime < currentInfo.firstInstallTime) {
                        return false;
                    }
                }
            }
        }

        return true;
    }


    /**
     * Collects package names, not PackageInfo objects. Returns an empty list when packageInfos is
     * null.
     */
    public List<String> getLockerAndLauncherPkg(List<PackageInfo> packageInfos) {
        List<String> ret = new ArrayList<>();
        if (packageInfos != null) {
            for (PackageInfo packageInfo : packageInfos) {
                String packageName = packageInfo.packageName;
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                // Matching uses contains, so any name that includes the prefix qualifies, such as
                // "mobi.rennovik.ezweather.locker.theme".
                if (packageName.contains(LOCKER_PACKAGE_PRE_NAME) || packageName.contains(LAUNCHER_PACKAGE_NAME)) {
                    ret.add(packageName);
                }
            }
        }
        return ret;
    }

    public List<PackageInfo> getLwpPackageInfo(Context context, List<PackageInfo> packageInfos) {
        List<PackageInfo> ret = new ArrayList<>();
        if (packageInfos != null) {
            for (PackageInfo packageInfo : packageInfos) {
                String packageName = packageInfo.packageName;
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                // This app's own package is skipped, so only other wallpapers are compared by
                // install time.
                if (context.getPackageName().equals(packageName)) {
                    continue;
                }
                if (packageName.contains(LWP_PACKAGE_PRE_NAME)) {
                    ret.add(packageInfo);
                }
            }
        }
        return ret;
    }

    private void cleanApp(String packageName) {
        String[] pkgs = new String[1];
        pkgs[0] = packageName;
        // The single name is wrapped in an array for getJunkByPackages. Nothing is shown when no
        // junk is found.
        List<AppJunk> junks = JunkManager.getInstance(this).getJunkByPackages(this, pkgs);
        if (junks == null || junks.size() == 0) {
            return;
        }

        long total = 0;
        // Sizes are summed into a long. For example, junks of 1024 and 2048 give a total of 3072
        // for the dialog.
        for (AppJunk junk : junks) {
            total += junk.getDataSize();
        }

        UninstalledDialogActivity.start(this, total, junks);

    }
}
