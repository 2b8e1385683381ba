/*
 * Decides whether a package is excluded from cleanup by checking its name against a fixed set of
 * prefix rules. The rules are two fixed prefixes plus the running app's own package. The list
 * cannot be changed at runtime, because adding and removing always report failure.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory.impl;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory.IList;

public class IgnoreList implements IList {
    private List<String> mRules = new ArrayList<>();
    private String COM_AMBER = "com.renrafen";
    private String MOBI_RENNOVIK = "mobi.rennovik";

    /**
     * The app's own package is added as a rule, so existItem reports it and any package beginning
     * with its name.
     */
    public IgnoreList(Context context) {
        mRules.add(COM_AMBER);
        mRules.add(MOBI_RENNOVIK);
        mRules.add(context.getPackageName());
    }

    @Override
    public boolean addItem(String addItem) {
        return false;
    }

    @Override
    public boolean removeItem(String removeItem) {
        return false;
    }

    /**
     * Matches by prefix, so "com.renrafen.x" matches the "com.renrafen" rule. A null or empty item never
     * matches.
     */
    @Override
    public boolean existItem(String existItem) {
        boolean exist = false;
        if (!TextUtils.isEmpty(existItem)) {
            for (String rule : mRules) {
                if (!TextUtils.isEmpty(rule) && existItem.startsWith(rule)) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

    @Override
    public List<String> getAllItems() {
        return null;
    }
}
