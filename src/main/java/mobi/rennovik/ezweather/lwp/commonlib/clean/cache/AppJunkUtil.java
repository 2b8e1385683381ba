/*
 * Measures app cache junk on external storage under Android/data and fills AppJunk entries with a
 * label, icon, version and byte size. A static block builds path templates once. createAppJunk
 * formats these per package or, for the catch-all entry, collects Android/data folders whose names
 * match no scanned package. Each public entry point calls createAppJunk, then loadAppJunkInfo for
 * display data, then loadAppJunkCache for sizes, in that order. scanInstallApp walks installed
 * non-system packages, keeps only those with a cache folder and appends one catch-all entry. It
 * does the work on the calling thread and posts progress to a listener on the UI thread.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.cache;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;

import com.renrafen.amberutils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.rennovik.ezweather.lwp.commonlib.R;
import mobi.rennovik.ezweather.lwp.commonlib.clean.listener.IScanListener;
import mobi.rennovik.ezweather.lwp.commonlib.clean.time.TimeController;
import mobi.rennovik.ezweather.lwp.commonlib.clean.util.ContextCheckUtil;
import mobi.rennovik.ezweather.lwp.commonlib.clean.util.ThreadUtil;

public class AppJunkUtil {
    /**
     * Android/data root with a trailing separator, used to list every app folder for the catch-all
     * entry; the two templates below extend it with a %s package slot, and all three stay null
     * when no external storage path is available.
     */
    private static String SDCARD_APP = null;
    private static String SDCARD_APP_DATA_PATH = null;
    private static String SDCARD_APP_DATA_CACHE_PATH = null;

    static {
        File sdpath = Environment.getExternalStorageDirectory();
        if (sdpath != null) {
            String tempPath = sdpath.getAbsolutePath();
            if (!TextUtils.isEmpty(tempPath)) {
                // /sdcard/Android/data/%s/cache
                StringBuffer dir = new StringBuffer();
                dir.append(tempPath);
                dir.append(File.separator);
                dir.append("Android");
                dir.append(File.separator);
                dir.append("data");
                dir.append(File.separator);
                SDCARD_APP = dir.toString();
                // /sdcard/Android/data/%s
                dir.append("%s");
                SDCARD_APP_DATA_PATH = dir.toString();
                // Appending to the same buffer makes the cache template extend the data template,
                // so both share one root.
                dir.append(File.separator);
                dir.append("cache");
                SDCARD_APP_DATA_CACHE_PATH = dir.toString();
            } else {
                SDCARD_APP_DATA_CACHE_PATH = null;
                SDCARD_APP_DATA_PATH = null;
                SDCARD_APP = null;
            }
        } else {
            SDCARD_APP_DATA_CACHE_PATH = null;
            SDCARD_APP_DATA_PATH = null;
            SDCARD_APP = null;
        }
    }

    /**
     * Method getAppJunk
     * Due to call this method on other threads,so caller need to use Thread trigger it.
     */
    public static AppJunk getAppJunk(Context context, String pkgName) {
        // A null result only comes from a null context or an empty package name; no listener or
        // clock is involved on this path.
        AppJunk appJunk = createAppJunk(context, pkgName, false, null);
        if (appJunk == null) {
            return null;
        }
        // No PackageManager or PackageInfo is passed, so loadAppJunkInfo looks the package up
        // itself and leaves name, icon and version unset when it is not installed.
        loadAppJunkInfo(context, appJunk, null, null);
        loadAppJunkCache(appJunk);
        return appJunk;
    }


    /**
     * Method getAppJunks
     * Due to call this method on other threads,so caller need to use Thread trigger it.
     */
    public static List<AppJunk> getAppJunks(Context context, String[] packages, boolean onlySelfCache) {
        List<AppJunk> array = new ArrayList<AppJunk>();
        if (context == null || packages == null || packages.length == 0) {
            return array;
        }

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return array;
        }
        // Unlike scanInstallApp, every requested package gets an entry, even one with no cache
        // folder or one that is not installed.
        for (String pkgName : packages) {
            AppJunk ainfo = createAppJunk(context, pkgName, false, null);
            // With onlySelfCache false, the flag makes loadAppJunkCache measure the whole
            // Android/data/<pkg> folder instead of just its cache subfolder.
            ainfo.setSelfUninstall(!onlySelfCache);
            loadAppJunkInfo(context, ainfo, pm, null);
            loadAppJunkCache(ainfo);
            array.add(ainfo);
        }
        return array;
    }

    @RequiresPermission(allOf = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public static List<AppJunk> scanInstallApp(final Context context, final IScanListener<AppJunk, Long> listListener, TimeController clock) {
        // The start callback runs directly on the calling thread, while every later callback is
        // posted to the UI thread.
        if (listListener != null) {
            listListener.onScanStart(context);
        }
        List<AppJunk> appList = new ArrayList<>();
        List<String> pgs = new ArrayList<>();
        if (context == null || context.getPackageManager() == null) {
            if (listListener != null) {
                // When ContextCheckUtil.canExec rejects the context, null is returned instead of
                // an empty list and onScanned is skipped.
                if (!ContextCheckUtil.canExec(context)) return null;
                listListener.onScanned(context, 0, 0L, appList);
            }
            return appList;
        }
        PackageManager pm = context.getApplicationContext().getPackageManager();
        // index counts packages that actually had a cache folder and is handed to the clock; count
        // is the installed-package total and stays 0 when the list is null, which skips the loop.
        int index = 0, count = 0;
        List<PackageInfo> packs;
        try {
            packs = pm.getInstalledPackages(0);
        } catch (Exception e) {
            e.printStackTrace();
            if (listListener != null) {
                if (!ContextCheckUtil.canExec(context)) return null;
                listListener.onScanned(context, 0, 0L, appList);
            }
            return appList;
        }
        if (packs != null) {
            count = packs.size();
        }
        long whole = 0;
        long starttime = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            PackageInfo p = packs.get(i);
            if (p == null) continue;
            //filter system app
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
            // Only non-system names reach pgs, so Android/data folders of system packages later
            // count as other junk; a name is added before the cache check, so apps without a cache
            // are still excluded from the catch-all entry.
            if (!TextUtils.isEmpty(p.packageName)) pgs.add(p.packageName);
            final AppJunk myinfo = createAppJunk(context, p.packageName, false, pgs);
            if (myinfo == null) continue;
            // Packages with no cache folder are dropped before any timing, info loading or
            // listener callback.
            if (!FileUtils.isFileOrFilesExist(myinfo.getDataCachePath())) {
                //didn't have any cache about this app.
                continue;
            }
            long tempSpendTime = System.currentTimeMillis();
            // starttime is reset at the end of each kept package, so this span also covers the
            // packages skipped since then.
            long unitTime = tempSpendTime - starttime;
            if (clock != null) {
                clock.sleep(index, -1, unitTime);
            }
            appList.add(myinfo);
            // Loop values are copied into finals because the posted Runnables run later on the UI
            // thread and must see this iteration's numbers.
            final int cindex = i;
            final int size = count;
            final long allUnitStart = whole;
            loadAppJunkInfo(context, myinfo, pm, p);
            if (listListener != null) {
                ThreadUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.canExec(context)) return;
                        // The total is size + 1 to leave a slot for the catch-all entry; the
                        // percent is cindex * 100 / size + 1, so with size 10 and cindex 3 it
                        // reports 31.
                        listListener.onScanOneStart(context, cindex, size + 1, cindex * 100 / size + 1, allUnitStart, myinfo);
                    }
                });
            }
            //load resources
            starttime = System.currentTimeMillis();
            // The folder size is measured only here; whole keeps the running byte total handed to
            // onScanning.
            loadAppJunkCache(myinfo);
            final long unitSize = myinfo.getDataCacheSize();
            whole += unitSize;
            final long allUnitScan = whole;
            tempSpendTime = System.currentTimeMillis() - starttime;
            if (clock != null) {
                clock.sleep(index, -1, tempSpendTime);
            }
            if (listListener != null) {
                ThreadUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.canExec(context)) return;
                        listListener.onScanning(context, cindex, size + 1, cindex * 100 / size + 1, unitSize, allUnitScan, myinfo);
                    }
                });
            }
            index++;
            starttime = System.currentTimeMillis();
        }
        //load other junk
        index++;
        // index has been bumped once more for the catch-all entry, which reports position size of
        // size + 1 and a fixed 100 percent.
        final int size = count;
        final long allUnitStart = whole;
        // Built last, once pgs holds every non-system package name, so folders belonging to none
        // of them become its extra cache paths; the entry is kept only when at least one such
        // folder exists.
        final AppJunk myinfo = createAppJunk(context, null, true, pgs);
        if (myinfo.getExtraCachePaths().size() > 0) {
            long tempSpendTime = System.currentTimeMillis();
            long unitTime = tempSpendTime - starttime;
            if (clock != null) {
                clock.sleep(index, -1, unitTime);
            }
            loadAppJunkInfo(context, myinfo, null, null);
            appList.add(myinfo);
            if (listListener != null) {
                // Here a rejected context aborts the whole scan with null, before onScanned is
                // posted.
                if (!ContextCheckUtil.canExec(context)) return null;
                ThreadUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.canExec(context)) return;
                        listListener.onScanOneStart(context, size, size + 1, 100, allUnitStart, myinfo);
                    }
                });
            }
            //load resources
            loadAppJunkCache(myinfo);
            final long unitSize = myinfo.getDataCacheSize();
            whole += unitSize;
            final long allUnitEnd = whole;
            // starttime is not reset for this entry, so this span includes the info load above.
            tempSpendTime = System.currentTimeMillis() - starttime;
            if (clock != null) {
                clock.sleep(index, -1, tempSpendTime);
            }
            if (listListener != null) {
                if (!ContextCheckUtil.canExec(context)) return null;
                ThreadUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.canExec(context)) return;
                        listListener.onScanning(context, size, size + 1, 100, unitSize, allUnitEnd, myinfo);
                    }
                });
            }
        }

        // onScanned receives this index, which equals the number of kept packages plus one,
        // together with the grand byte total.
        final int cacheScanIndex = index;
        final long cacheScanUnit = whole;
        final List<AppJunk> cacheAppList = appList;
        //complete scan,and notify observer
        ThreadUtil.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                if (!ContextCheckUtil.canExec(context)) return;
                if (listListener != null) {
                    listListener.onScanned(context, cacheScanIndex, cacheScanUnit, cacheAppList);
                }
            }
        });
        return appList;
    }

    /**
     * With selfUninstall false, the package name is formatted into the two path templates. With
     * true, the name may be null and the entry instead collects every existing Android/data folder
     * whose name is not in pgs; a null pgs adds no folders.
     */
    private static AppJunk createAppJunk(Context context, String pkgname, boolean selfUninstall, List<String> pgs) {
        if (context == null) {
            return null;
        }
        if (!selfUninstall) {
            if (TextUtils.isEmpty(pkgname)) {
                return null;
            }
        }
        AppJunk info = new AppJunk();
        info.setUninstall(selfUninstall);
        info.setPackageName(pkgname);
        if (!selfUninstall) {
            info.setDataCachePath(String.format(SDCARD_APP_DATA_CACHE_PATH, info.getPackageName()));
            info.setDataPath(String.format(SDCARD_APP_DATA_PATH, info.getPackageName()));
        } else {
            File cacheRoot = new File(SDCARD_APP);
            if (cacheRoot.isDirectory() && cacheRoot.exists()) {
                File[] cacheDirs = cacheRoot.listFiles();
                if (cacheDirs != null) {
                    for (File cache : cacheDirs) {
                        if (cache == null) {
                            continue;
                        }
                        if (!cache.exists() || TextUtils.isEmpty(cache.getPath())) {
                            continue;
                        }
                        String dirName = cache.getName();
                        if (!TextUtils.isEmpty(dirName)) {
                            //if all package name not contain this package.
                            if (pgs != null && !pgs.contains(dirName)) {
                                info.addExtraCachePaths(cache.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
        return info;
    }

    /**
     * The catch-all entry gets a fixed icon and label from resources and version 1 / 1.0.0. Other
     * entries use the supplied PackageInfo, or fetch one with flags 0 through the given or the
     * context's PackageManager; a package that is not installed leaves the entry without name,
     * icon or version.
     */
    private static void loadAppJunkInfo(@NonNull Context context, @NonNull AppJunk info, @Nullable PackageManager pm, @Nullable PackageInfo pinfo) {
        if (info == null) {
            return;
        }
        if (info.isUninstall()) {
            info.setAppIcon(context.getResources().getDrawable(R.drawable.__ic_other_junk));
            info.setAppName(context.getResources().getString(R.string.__system_clear_other_junk));
            info.setAppVersion(1);
            info.setAppVersionName("1.0.0");
        } else {
            if (pinfo == null) {
                if (pm == null && context != null) {
                    pm = context.getPackageManager();
                }
                if (pm == null) {
                    return;
                }
                try {
                    pinfo = pm.getPackageInfo(info.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
            }
            if (pinfo != null) {
                // loadIcon and loadLabel use pm, so a caller passing pinfo must also pass the
                // matching PackageManager.
                info.setAppIcon(pinfo.applicationInfo.loadIcon(pm));
                info.setAppName(pinfo.applicationInfo.loadLabel(pm).toString());
                info.setAppVersion(pinfo.versionCode);
                info.setAppVersionName(pinfo.versionName);
            }
        }
    }


    /**
     * Picks one of three size sources: the summed extra folders for the catch-all entry, the whole
     * data folder when selfUninstall is set, otherwise only the cache folder.
     */
    private static void loadAppJunkCache(@NonNull AppJunk info) {
        if (info == null) {
            return;
        }
        long cacheSize = 0;
        if (info.isUninstall()) {
            List<String> paths = info.getExtraCachePaths();
            if (paths != null && paths.size() > 0) {
                for (String path : paths) {
                    if (!TextUtils.isEmpty(path)) {
                        cacheSize += FileUtils.getFileOrFilesSize(path);
                    }
                }
            }
        } else if (info.isSelfUninstall()) {
            cacheSize = FileUtils.getFileOrFilesSize(info.getDataPath());
        } else {
            cacheSize = FileUtils.getFileOrFilesSize(info.getDataCachePath());
        }

        // Both size fields get the same number, so dataSize and dataCacheSize always match after
        // this call.
        info.setDataCacheSize(cacheSize);
        info.setDataSize(cacheSize);
    }

}
