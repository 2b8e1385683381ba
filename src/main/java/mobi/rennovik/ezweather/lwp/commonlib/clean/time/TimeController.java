/*
 * Pads a step to a target duration by making the calling thread sleep. A subclass supplies the
 * extra time in getWantUseTime, and sleep applies it when the result is positive.
 * MoreTimeController makes the target a multiple of the time already used. That target shrinks as
 * the count passed in grows and is clamped between a minimum and a maximum.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.time;

public abstract class TimeController {
    public static class MoreTimeController extends TimeController {
        private long mMinTime;
        private long mMaxTime;
        private int mCoefficient;

        public MoreTimeController(int coefficient, long minTime, long maxTime) {
            mCoefficient = coefficient;
            mMinTime = minTime;
            mMaxTime = maxTime;
        }

        @Override
        long getWantUseTime(int cacheOfClearCount, int index, long useTime) {
            long needSleep = 0;
            if (useTime <= mMaxTime) {
                long wantUseTime = useTime * mCoefficient;
                if (cacheOfClearCount > 0) {
                    //此时进入递减模式
                    wantUseTime *= Math.pow(0.9d, cacheOfClearCount);
                }
                if (wantUseTime < mMinTime) {
                    wantUseTime = mMinTime;
                } else if (wantUseTime > mMaxTime) {
                    wantUseTime = mMaxTime;
                }
                if (wantUseTime > useTime) {
                    needSleep = wantUseTime - useTime;
                }
            }
            return needSleep;
        }

    }


    abstract long getWantUseTime(int cacheOfClearCount/*此时的清理cacheId*/, int index/*缓存数量*/, long useTime);

    /**
     * The first argument is passed as the count that drives the decay in getWantUseTime. If the
     * thread is interrupted, the stack trace is printed and the method returns early without
     * rethrowing.
     */
    public final void sleep(int cacheId, int index, long useTime) {
        long needSleepTime = getWantUseTime(cacheId, index, useTime);
        if (needSleepTime > 0) {
            try {
                Thread.sleep(needSleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
