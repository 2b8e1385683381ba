/*
 * Defines one clean module over items of type T whose sizes are counted in U: scanningSync returns
 * the scanned items, optimization passes a list straight to the subclass's onOptimization, and
 * getScoreSync reports a score. The only shared state is the time of the last optimization, which
 * updateOptTime records and getScoreSync reads.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.interf;

import android.content.Context;

import java.util.List;

import mobi.rennovik.ezweather.lwp.commonlib.clean.listener.IExecListener;
import mobi.rennovik.ezweather.lwp.commonlib.clean.listener.IScanListener;
import mobi.rennovik.ezweather.lwp.commonlib.clean.time.TimeController;

/**
 * Base of the clean modules: scan, optimize, score and status. Right after an optimization the
 * score stays at 100 for SCORE_KEEP_TIME.
 */
public abstract class AbsOptimizable<T, U> {

    private static final long SCORE_KEEP_TIME = 5 * 60 * 1000L;

    /**
     * Starts at 0, so until updateOptTime runs, the difference in getScoreSync is far above
     * SCORE_KEEP_TIME and the real score is computed. It is volatile so a write on one thread is
     * seen by a read on another.
     */
    private volatile long mLastOptTime;

    public abstract List<T> scanningSync(Context context, IScanListener<T, U> listener, TimeController clock);

    public void optimization(Context context, List<T> list, IExecListener<T, U> listener, TimeController clock) {
        onOptimization(context, list, listener, clock);
    }

    protected abstract void onOptimization(Context context, List<T> list, IExecListener<T, U> listener, TimeController clock);

    public abstract U onOptimizationSync(Context context, List<T> list, TimeController clock);

    protected void updateOptTime() {
        mLastOptTime = System.currentTimeMillis();
    }

    public int getScoreSync(Context context) {
        // With an update at time t, a call at t+4 min returns 100 and a call at t+6 min goes to
        // getScoreSyncImpl.
        if (System.currentTimeMillis() - mLastOptTime < SCORE_KEEP_TIME) {
            return 100;
        }
        return getScoreSyncImpl(context);
    }

    protected abstract int getScoreSyncImpl(Context context);

    protected abstract Float getStatusSyncImpl(Context context);
}
