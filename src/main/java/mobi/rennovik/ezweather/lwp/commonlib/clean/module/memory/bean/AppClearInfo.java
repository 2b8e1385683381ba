/*
 * Describes one app as a cleanup target: a package name, a duplicate-free list of process ids, a
 * flag and a data size, with a method that stops that package's background processes. Equality is
 * keyed on the package name, and a pid or a plain package string can also be compared directly
 * against an instance.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory.bean;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AppClearInfo {

    public static final int FLAG_NORMAL = 0;
    public static final int FLAG_WHITE = 1;
    private Long dataSize;

    private String mPackageName;
    private List<Integer> mPids;
    private int mFlag;

    /**
     * Null or empty pids give an empty list, and repeated pids are dropped while order is kept, so
     * {5, 5, 7} becomes [5, 7].
     */
    public AppClearInfo(String packageName, int[] pids, int flag, Long dataSize) {
        mPackageName = packageName;
        mPids = new ArrayList<>();
        if (pids != null && pids.length > 0) {
            int length = pids.length;
            for (int i = 0; i < length; i++) {
                if (!mPids.contains(pids[i])) {
                    mPids.add(pids[i]);
                }
            }
        }
        mFlag = flag;
        this.dataSize = dataSize;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Returns the internal list itself, so changes made by callers and by addPid are seen by each
     * other.
     */
    public List<Integer> getPids() {
        return mPids;
    }

    public void addPid(int pid) {
        if (!mPids.contains(pid)) {
            mPids.add(pid);
        }
    }

    public int getFlag() {
        return mFlag;
    }

    public Long getDataSize() {
        return dataSize;
    }

    /**
     * The int is boxed, and membership is tested with Integer.equals, so this is true when the pid
     * is anywhere in the list.
     */
    public boolean equals(Integer pid) {
        return mPids.contains(pid);
    }

    public boolean equals(String packageName) {
        return TextUtils.equals(mPackageName, packageName);
    }

    @Override
    public String toString() {
        return mPackageName;
    }

    /**
     * A String is compared with the package name, an Integer is looked up among the pids, and
     * another instance matches when its package name is equal; anything else falls back to
     * identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof String) {
            return equals((String) o);
        } else if (o instanceof Integer) {
            return equals((Integer) o);
        } else if (o instanceof AppClearInfo) {
            return equals(((AppClearInfo) o).mPackageName);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Only the package name is hashed, matching how two instances are compared, so hash-based
        // collections treat entries with the same package as duplicates.
        return mPackageName == null ? 0 : mPackageName.hashCode();
    }

    /**
     * Works when at least one argument is non-null: a missing ActivityManager is fetched from the
     * context, and nothing happens if the package name is empty. The stored pids are not used
     * here, and killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission.
     */
    public final void clear(Context context, ActivityManager activityManager) {
        if (activityManager != null || context != null) {
            if (activityManager == null) {
                activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            }
            if (activityManager != null && !TextUtils.isEmpty(getPackageName())) {
                activityManager.killBackgroundProcesses(getPackageName());
            }
        }
    }


}
