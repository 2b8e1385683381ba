/*
 * Offers the AppJunk scanning and cleaning as a lazily created singleton that fits the
 * AbsOptimizable contract. Lookups and scans delegate to AppJunkUtil. Cleaning calls
 * AppJunk.clearCache on each entry and measures the result as the change in free external storage,
 * read through FileUtils before and after. onOptimization runs on a background thread via
 * ThreadUtil and posts onStart, onProgress, onSuccess and onComplete to the UI thread in that
 * order, while onOptimizationSync blocks the caller. The score and status hooks derive their
 * numbers from a fresh synchronous scan and from free versus total storage.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.cache;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.RequiresPermission;

import com.renrafen.amberutils.FileUtils;

import java.util.List;

import mobi.rennovik.ezweather.lwp.commonlib.clean.interf.AbsOptimizable;
import mobi.rennovik.ezweather.lwp.commonlib.clean.listener.IExecListener;
import mobi.rennovik.ezweather.lwp.commonlib.clean.listener.IScanListener;
import mobi.rennovik.ezweather.lwp.commonlib.clean.time.TimeController;
import mobi.rennovik.ezweather.lwp.commonlib.clean.util.ContextCheckUtil;
import mobi.rennovik.ezweather.lwp.commonlib.clean.util.ThreadUtil;

/**
 * This class is use to read and cache cached infos.Meanwhile it also can be use to clean up cached infos.
 *
 */
public class JunkManager extends AbsOptimizable<AppJunk, Long> {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile JunkManager mInstance = null;

    @RequiresPermission(allOf = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public static JunkManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (JunkManager.class) {
                if (mInstance == null) {
                    mInstance = new JunkManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * The context is not stored, so the singleton keeps no reference to the context it was first
     * created with.
     */
    private JunkManager(Context context) {

    }

    public AppJunk getJunkByPackage(Context context, String packageName) {
        return AppJunkUtil.getAppJunk(context, packageName);
    }

    public List<AppJunk> getJunkByPackages(Context context, String[] packages) {
        // false means each entry's size covers the app's whole Android/data folder, not only its
        // cache subfolder.
        return AppJunkUtil.getAppJunks(context, packages, false);
    }


    @SuppressLint("MissingPermission")
    @Override
    public List<AppJunk> scanningSync(Context context, IScanListener<AppJunk, Long> listListener, TimeController clock) {
        // Runs on the calling thread; AppJunkUtil posts the listener callbacks to the UI thread.
        return AppJunkUtil.scanInstallApp(context, listListener, clock);
    }

    @Override
    public void onOptimization(final Context context, final List<AppJunk> list, final IExecListener<AppJunk, Long> listener, final TimeController clock) {
        if (context != null && list != null) {
            ThreadUtil.startRunnable(new Runnable() {
                @Override
                public void run() {
                    // needOptUnit becomes the sum of the scanned sizes, skipping negative values,
                    // and is reported as the amount expected to be freed.
                    Long tempAllUnit = 0L;
                    Long needOptUnit;
                    Long startUnit;
                    //Preset total cache size
                    for (int i = 0; i < list.size(); i++) {
                        AppJunk info = list.get(i);
                        if (info != null && info.getDataCacheSize() >= 0) {
                            tempAllUnit += info.getDataCacheSize();
                        }
                    }
                    needOptUnit = tempAllUnit;
                    // Free space before cleaning is the baseline for the freed amount reported in
                    // onSuccess.
                    startUnit = FileUtils.getSDAvailableSize(context);
                    if (listener != null) {
                        ThreadUtil.runOnUiThread(context, new Runnable() {
                            @Override
                            public void run() {
                                listener.onStart(context, startUnit, needOptUnit);
                            }
                        });
                    }
                    int index = 0, size = list.size();
                    long starttime;
                    Long cacheClearUnit = 0L;
                    for (final AppJunk info : list) {
                        if (info == null) {
                            index++;
                            continue;
                        }
                        starttime = System.currentTimeMillis();
                        info.clearCache(context);
                        // The running clearUnit adds each entry's scanned size, not the space
                        // actually freed.
                        if (info.getDataCacheSize() >= 0) {
                            cacheClearUnit += info.getDataCacheSize();
                        }
                        final Long clearUnit = cacheClearUnit;
                        final int cindex = index;
                        long tempSpendTime = System.currentTimeMillis();
                        long unitTime = tempSpendTime - starttime;
                        // The clock gets the position, the total and the time this clear took;
                        // afterwards a rejected context ends the run early, and neither onSuccess
                        // nor onComplete is posted.
                        if (clock != null) {
                            clock.sleep(index, size, unitTime);
                        }
                        //do sth,so check context.
                        if (!ContextCheckUtil.canExec(context)) return;
                        if (listener != null) {
                            ThreadUtil.runOnUiThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    if (!ContextCheckUtil.canExec(context)) return;
                                    // The percent is (cindex + 1) * 100 / size, so the second of
                                    // five entries reports 40; the remaining figure is needOptUnit
                                    // minus the sizes cleared so far.
                                    listener.onProgress(context, cindex, size, (cindex + 1) * 100 / size, clearUnit, needOptUnit - clearUnit, needOptUnit, info);
                                }
                            });
                        }
                        index++;
                    }

                    if (listener != null) {
                        final long endUnit = FileUtils.getSDAvailableSize(context);
                        // The freed amount is the rise in free storage, so other writes during
                        // cleaning can make it differ from needOptUnit or fall below zero.
                        final long clearedUnit = endUnit - startUnit;
                        ThreadUtil.runOnUiThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (!ContextCheckUtil.canExec(context)) return;
                                listener.onSuccess(context, endUnit, needOptUnit, clearedUnit);
                            }
                        });
                        ThreadUtil.runOnUiThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (!ContextCheckUtil.canExec(context)) return;
                                // complete optimization
                                listener.onComplete(context);
                            }
                        });
                    }
                }
            });
        } else {
            // With no context or list, the listener still gets a start, a success with zeros and a
            // completion, so callers see a finished run.
            if (listener != null) {
                final Long startUnit = FileUtils.getSDAvailableSize(context);
                ThreadUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.canExec(context)) return;
                        listener.onStart(context, startUnit, 0L);
                    }
                });

                ThreadUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.canExec(context)) return;
                        listener.onSuccess(context, startUnit, 0L, 0L);
                    }
                });

                ThreadUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.canExec(context)) return;
                        // complete optimization
                        listener.onComplete(context);
                    }
                });
            }
        }
    }

    @Override
    public Long onOptimizationSync(Context context, List<AppJunk> list, TimeController clock) {
        // Returns the bytes freed, measured as the rise in free storage and clamped at 0; a null
        // context or an empty list returns 0 without clearing anything.
        Long unit = 0L;
        if (context != null && list != null && !list.isEmpty()) {
            long start = FileUtils.getSDAvailableSize(context);
            // index starts at 1 here, unlike onOptimization, so the clock sees positions 1 to
            // list.size().
            int index = 1;
            for (AppJunk info : list) {
                if (info == null) {
                    continue;
                }
                long starttime = System.currentTimeMillis();
                info.clearCache(context);
                long endtime = System.currentTimeMillis();
                if (clock != null) {
                    clock.sleep(index, list.size(), endtime - starttime);
                }
                index++;
            }
            // updateOptTime from AbsOptimizable records this run; it is reached only with a
            // non-empty list.
            if (list.size() != 0) updateOptTime();
            long end = FileUtils.getSDAvailableSize(context);
            long result = end - start;
            unit = Math.max(result, 0L);
            return unit;
        }
        return unit;
    }

    @Override
    protected int getScoreSyncImpl(Context context) {
        // Runs a full synchronous scan without listener or clock, so it blocks for the scan's
        // duration. Each junk entry costs 5 points while there are fewer than 9: 3 entries give
        // 85, 8 give 60, and 9 or more drop straight to 40.
        if (context == null) return 0;
        List<AppJunk> list = scanningSync(context, null, null);
        int result = 100;
        if (list != null && !list.isEmpty()) {
            if (list.size() < 9) {
                result -= list.size() * 5;
            } else {
                result = 40;
            }
        }
        return result;
    }

    @Override
    protected Float getStatusSyncImpl(Context context) {
        // Fraction of external storage that is free: 8 GB free of 32 GB gives 0.25. Dividing as
        // doubles keeps the fraction that integer division would drop.
        long free = FileUtils.getSDAvailableSize(context);
        long total = FileUtils.getSDTotalSize(context);
        return (float) ((double) free / (double) total);
    }
}
