package mobi.rennovik.ezweather.lwp.commonlib.clean.listener;

import android.content.Context;

import java.util.List;

/**
 * Scan callbacks: T is one scanned item, U the unit its size is counted in.
 */
public interface IScanListener<T, U> {

    void onScanStart(Context context);

    void onScanOneStart(Context context, int index, int total, int percent, U allUnit, T info);

    void onScanning(Context context, int index, int total, int percent, U unit, U allUnit, T info);

    void onScanned(Context context, int count, U allUnit, List<T> list);
}
