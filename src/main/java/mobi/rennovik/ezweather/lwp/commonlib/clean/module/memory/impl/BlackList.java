package mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory.impl;

import android.content.Context;

/**
 * Packages the user put on the memory black list: a WhiteList kept in its own preference file.
 */
public class BlackList extends WhiteList {

    public BlackList(Context context) {
        super(context);
    }

    @Override
    protected String getTabName(Context context) {
        return "clean_black_list";
    }
}
