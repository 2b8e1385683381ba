/*
 * Keeps a list of non-empty strings with no duplicates in memory, and mirrors it into one
 * preference value under the key "list_cache". The constructor fills the list from that value.
 * Each add or remove that changes the list rewrites the whole stored string, so memory and storage
 * match after every call. Accessors are synchronized on the instance and return copies, so callers
 * never change the backing list.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory.impl.AbsConfigSharedPreference;

public abstract class AbsListCache extends AbsConfigSharedPreference {

    private static final String LIST_CACHE = "list_cache";
    /**
     * Backing list in insertion order. It holds no duplicates and no empty strings, because add
     * filters both and toArray skips empty pieces.
     */
    private List<String> mCache;

    public AbsListCache(Context context) {
        super(context);
        mCache = new ArrayList<>();
        // Must run after the list is created, since toArray appends into it.
        toArray();
    }

    @Override
    protected int getTabMode(Context context) {
        return 0;
    }

    public synchronized List<String> getAllCache(Context context) {
        return new ArrayList<>(mCache);
    }

    protected synchronized boolean add(String pkg) {
        boolean isSuc = false;
        if (!TextUtils.isEmpty(pkg)) {
            // Duplicates are refused and return false, so storage is rewritten only when the list
            // actually grows.
            if (!mCache.contains(pkg)) {
                mCache.add(pkg);
                toCache();
                isSuc = true;
            }
        }
        return isSuc;
    }

    protected synchronized boolean remove(String pkg) {
        boolean isSuc = false;
        if (TextUtils.isEmpty(pkg)) {
            isSuc = false;
        } else {
            // Storage is rewritten only when an element was really removed.
            isSuc = mCache.remove(pkg);
            if (isSuc) {
                toCache();
            }
        }
        return isSuc;
    }

    protected synchronized boolean exist(String pkg) {
        boolean exist = false;
        if (!TextUtils.isEmpty(pkg)) {
            exist = mCache.contains(pkg);
        }
        return exist;
    }

    protected synchronized List<String> getItems() {
        return new ArrayList<>(mCache);
    }

    // Persists the items as one "|"-separated string.
    private void toCache() {
        StringBuffer buffer = new StringBuffer();
        for (String s : mCache) {
            if (!TextUtils.isEmpty(s)) {
                // The separator goes only between items, so ["a", "b"] becomes "a|b" with no
                // leading or trailing bar.
                if (buffer.length() > 0) {
                    buffer.append("|");
                }
                buffer.append(s);
            }
        }
        setConfig(null, LIST_CACHE, buffer.toString());
    }

    private void toArray() {
        String caches = getConfig(null, LIST_CACHE, "");
        if (!TextUtils.isEmpty(caches)) {
            // The bar is escaped because split takes a regex. Empty pieces, as in "a||b", are
            // dropped below.
            String[] split = caches.split("\\|");
            if (split != null && split.length != 0) {
                for (String s : split) {
                    if (!TextUtils.isEmpty(s)) {
                        mCache.add(s);
                    }
                }
            }
        }
    }
}
