/*
 * Stores the white-list package names through AbsListCache under the table name from getTabName.
 * Each IList method forwards to the matching AbsListCache call.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory.impl;

import android.content.Context;

import java.util.List;

import mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory.AbsListCache;
import mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory.IList;

/**
 * Packages the user put on the memory white list, kept in their own preference file.
 */
public class WhiteList extends AbsListCache implements IList {

    public WhiteList(Context context) {
        super(context);
    }

    /**
     * Subclasses override this to keep a separate list, as BlackList does; the same add, remove
     * and exist calls then act on that other table.
     */
    @Override
    protected String getTabName(Context context) {
        return "clean_white_list";
    }

    @Override
    public boolean addItem(String addItem) {
        return add(addItem);
    }

    @Override
    public boolean removeItem(String removeItem) {
        return remove(removeItem);
    }

    @Override
    public boolean existItem(String existItem) {
        return exist(existItem);
    }

    @Override
    public List<String> getAllItems() {
        return getItems();
    }
}
