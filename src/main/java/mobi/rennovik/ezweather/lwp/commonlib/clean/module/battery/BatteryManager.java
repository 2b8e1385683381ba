/*
 * Estimates remaining battery time and runs the app-clearing pass that feeds that estimate, as one
 * shared instance built on AbsOptimizable. Scanning is handed to MemoryManager, and both the score
 * and the time figures depend on how many AppClearInfo items that scan returns. Optimization
 * clears each item through ActivityManager. The asynchronous path runs on a worker thread and
 * posts onStart, onProgress per non-null item, onSuccess and onComplete to the UI thread. The
 * synchronous path returns a gained-time figure instead. Every time figure comes from
 * BatteryUtil.getUseTime, which adds a random per-item bonus on top of a battery-based estimate.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.module.battery;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.Iterator;
import java.util.List;

import mobi.rennovik.ezweather.lwp.commonlib.clean.interf.AbsOptimizable;
import mobi.rennovik.ezweather.lwp.commonlib.clean.listener.IExecListener;
import mobi.rennovik.ezweather.lwp.commonlib.clean.listener.IScanListener;
import mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory.MemoryManager;
import mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory.bean.AppClearInfo;
import mobi.rennovik.ezweather.lwp.commonlib.clean.time.TimeController;
import mobi.rennovik.ezweather.lwp.commonlib.clean.util.ContextCheckUtil;
import mobi.rennovik.ezweather.lwp.commonlib.clean.util.ThreadUtil;

public class BatteryManager extends AbsOptimizable<AppClearInfo, Long> {

    /**
     * Progress units credited per cleared item: currentUnit is 3 times the items handled so far
     * and allUnit is 3 times the list size, e.g. 12 for a list of four.
     */
    private static final Long ITEM_OPT_UNIT = 3L;

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile BatteryManager mInstance;

    /**
     * Only the first call creates the instance; later calls return it and their context argument
     * plays no part in construction.
     */
    public static BatteryManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (BatteryManager.class) {
                if (mInstance == null) {
                    mInstance = new BatteryManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Prefers a supplied BatteryInfo, then on Android M and later the system BatteryManager's
     * isCharging, and otherwise reads the sticky battery intent; only BATTERY_STATUS_CHARGING
     * counts, so a FULL status reads as not charging.
     */
    private boolean isCharging(Context context, BatteryUtil.BatteryInfo batteryInfo) {
        if (batteryInfo != null) {
            return batteryInfo.getStatus() == android.os.BatteryManager.BATTERY_STATUS_CHARGING;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            android.os.BatteryManager batteryManager = (android.os.BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager != null) {
                return batteryManager.isCharging();
            }
        }

        BatteryUtil.BatteryInfo bi = BatteryUtil.getBatteryInfo(context);
        return bi != null && bi.getStatus() == android.os.BatteryManager.BATTERY_STATUS_CHARGING;
    }

    private BatteryManager(Context context) {
    }

    /**
     * The scan count only enters the estimate when the score is exactly 100; otherwise n stays 0
     * and no per-item bonus is added. With a score of 100 and 6 scanned items, getUseTime adds
     * optTime(6), between 12 and 17.
     */
    public long getUserTime(Context context) {
        int s = getScoreSync(context);
        int n = 0;
        if (s == 100) {
            List<AppClearInfo> list = scanningSync(context, null, null);

            if (list != null) {
                n = list.size();
            }
        }
        return getUserTime(context, n);
    }

    /**
     * Each call takes fresh battery readings, since BatteryUtil.getUseTime rereads the sticky
     * intent and sysfs every time.
     */
    private long getUserTime(Context context, int n) {
        return BatteryUtil.getUseTime(context, n);
    }


    /**
     * The items this module scores and clears are exactly the memory module's scan result.
     */
    @Override
    public List<AppClearInfo> scanningSync(Context context, IScanListener<AppClearInfo, Long> listener, TimeController timeController){
        return MemoryManager.getInstance(context).scanningSync(context, listener, timeController);
    }

    /**
     * Returns at once; work and callbacks happen later. Each callback is posted separately to the
     * UI thread and rechecks ContextCheckUtil.canExec there, so a context that becomes unusable
     * between posting and running drops that callback.
     */
    @Override
    public void onOptimization(final Context context, final List<AppClearInfo> list, final IExecListener<AppClearInfo, Long> listener, final TimeController timeController) {
        // When the list is null, the listener still receives the start, success and complete
        // sequence, with the zero-item estimate as both start and finish and zero for every gain.
        if (context == null || list == null) {
            if (listener != null) {
                final long start = getUserTime(context, 0);
                final long complete = start;
                ThreadUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (ContextCheckUtil.canExec(context)) {
                            listener.onStart(context, start, 0L);
                        }
                    }
                });
                ThreadUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (ContextCheckUtil.canExec(context)) {
                            listener.onSuccess(context, complete, 0L, 0L);
                        }
                    }
                });
                ThreadUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (ContextCheckUtil.canExec(context)) {
                            listener.onComplete(context);
                        }
                    }
                });
            }
            return;
        }
        // The estimates read sysfs and the clearing loop calls into the system, so both run on a
        // worker thread from ThreadUtil.
        ThreadUtil.startRunnable(new Runnable() {
            @Override
            public void run() {
                // start is the estimate without bonus and complete the estimate with one bonus per
                // list item, so sub approximates the 2 to 3 per item bonus; each call takes its
                // own battery reading and random factor, so sub is not exact.
                final long start = getUserTime(context, 0);
                final long complete = getUserTime(context, list.size());
                final long sub = complete - start;
                // onStart reports this value from the public overload, which applies the score
                // rule, rather than start.
                final Long startUnit = getUserTime(context);
                // Checked here and again after each item, so once the context can no longer run
                // the pass stops posting further callbacks.
                if (!ContextCheckUtil.canExec(context)) {
                    return;
                }

                if (listener != null) {
                    ThreadUtil.runOnUiThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCheckUtil.canExec(context)) {
                                listener.onStart(context, startUnit, sub);
                            }
                        }
                    });
                }
                int count = 0;
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                Iterator<AppClearInfo> itr = list.iterator();
                final int size = list.size();
                final Long allUnit = ITEM_OPT_UNIT * size;
                while (itr != null && itr.hasNext()) {
                    AppClearInfo clearInfo = itr.next();
                    // A null entry still advances count, so later items keep their list position
                    // for progress and pacing, but it gets no onProgress call.
                    if (clearInfo == null) {
                        count++;
                        continue;
                    }
                    // Copied into a final local because the posted Runnable reads it after count
                    // has moved on.
                    final int finalCount = count;

                    long startTime = System.currentTimeMillis();
                    clearInfo.clear(context, activityManager);
                    long endTime = System.currentTimeMillis();
                    final Long currentUnit = ITEM_OPT_UNIT * (finalCount + 1);
                    if (timeController != null) {
                        // Pacing is left to the TimeController, given the item index, the list
                        // size and how many milliseconds this clear took.
                        timeController.sleep(count, size, (endTime - startTime));
                    }
                    // 中途不可执行时停止优化
                    if (!ContextCheckUtil.canExec(context)) {
                        return;
                    }
                    if (listener != null) {
                        ThreadUtil.runOnUiThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.canExec(context)) {
                                    // Percent follows list position: in a list of 4, the second
                                    // item (finalCount 1) reports 50, with currentUnit 6 of
                                    // allUnit 12.
                                    listener.onProgress(context, finalCount, size, (finalCount + 1) * 100 / size, ITEM_OPT_UNIT, currentUnit, allUnit, clearInfo);
                                }
                            }
                        });
                    }
                    count++;
                }
                // Only a non-empty list records an optimization time; an empty list skips the loop
                // but still reaches onSuccess and onComplete.
                if (list.size() != 0) {
                    updateOptTime();
                }
                // onSuccess receives this public-overload estimate, the predicted gain sub, and
                // the difference from the zero-item start estimate.
                final long complete2 = getUserTime(context);

                if (listener != null) {
                    ThreadUtil.runOnUiThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCheckUtil.canExec(context)) {
                                listener.onSuccess(context, complete2, sub, (complete2 - start));
                            }
                        }
                    });
                    ThreadUtil.runOnUiThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCheckUtil.canExec(context)) {
                                listener.onComplete(context);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Blocking variant: returns 0 for a missing context, a null or empty list, or no
     * ActivityManager, and otherwise clears every non-null item in list order.
     */
    @Override
    public Long onOptimizationSync(Context context, List<AppClearInfo> list, TimeController timeController) {
        if (context == null) {
            return 0L;
        }
        if (list == null || list.isEmpty()) {
            return 0L;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return 0L;
        }
        int count = 0;
        for (AppClearInfo clearInfo : list) {
            // Unlike the asynchronous path, null entries do not advance count, so the
            // TimeController sees each item's index among cleared items only.
            if (clearInfo == null) {
                continue;
            }
            long startTime = System.currentTimeMillis();
            clearInfo.clear(context, activityManager);
            long endTime = System.currentTimeMillis();
            if (timeController != null) {
                timeController.sleep(count, list.size(), (endTime - startTime));
            }
            count++;
        }
        // The reported gain is the random per-item bonus only when the score after clearing is
        // below 100, and 0 at 100. For 5 items the bonus is between 10 and 14.
        int s = getScoreSync(context);
        long complete = 0L;

        if (s < 100) {
            complete = BatteryUtil.optTime(list.size());
        }
        if (list.size() != 0) {
            updateOptTime();
        }
        return complete;

    }

    /**
     * Starts at 90 and drops 5 per scanned item up to 8 items, then is a flat 40: 0 items give 90,
     * 3 give 75, 8 give 50, and 9 or more give 40. A null scan leaves 90.
     */
    @Override
    protected int getScoreSyncImpl(Context context) {
        int score = 90;
        List<AppClearInfo> list = scanningSync(context, null, null);
        if (list != null) {
            if (list.size() < 9) {
                score -= list.size() * 5;
            } else {
                score = 40;
            }
        }
        return score;
    }

    /**
     * Charge as a fraction of full from the sticky battery intent, or -1 when level or scale is
     * missing.
     */
    @Override
    protected Float getStatusSyncImpl(Context context) {
        return BatteryUtil.getLevel(context);
    }

}
