package mobi.rennovik.ezweather.lwp.commonlib.clean.listener;

import android.content.Context;

/**
 * Optimization callbacks: T is one item being cleared, U the unit the gains are counted in.
 */
public interface IExecListener<T, U> {

    void onStart(Context context, U startUnit, U needOptUnit);

    void onProgress(Context context, int progress, int totalNum, int currProgress, U clearTotalSize, U needOptSize, U optSize, T nowClearTask);

    void onSuccess(Context context, U optSize, U beforeSize, U afterSize);

    void onError(Context context, int type, String state);

    void onComplete(Context context);
}
