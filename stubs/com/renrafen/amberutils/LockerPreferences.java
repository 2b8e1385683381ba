// Stands in for the maker's amberutils library (not served by any registry): the app's usage
// records (first open, open count, active milestones, daily active code) in SharedPreferences.
package com.renrafen.amberutils;

import android.content.Context;
import android.content.SharedPreferences;

public class LockerPreferences {

    private static final String PREF_NAME = "amber_locker_preferences";
    private static final String KEY_FIRST_OPEN = "first_open_app";
    private static final String KEY_FIRST_OPEN_TIME = "first_open_time";
    private static final String KEY_OPEN_COUNT = "lwp_open_count";
    private static final String KEY_LAST_ACTIVE_TIME = "last_send_active_event_time";
    private static final String KEY_ACTIVE_DAY_CODE = "active_day_code";
    private static final String KEY_ACTIVE_PREFIX = "active_flag_";

    private final SharedPreferences sp;

    public LockerPreferences(Context context) {
        sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True until saveFirstOpenAppStatus is called.
     */
    public boolean getFirstOpenAppStatus() {
        return sp.getBoolean(KEY_FIRST_OPEN, true);
    }

    /**
     * Marks the first open as done and records when it happened.
     */
    public void saveFirstOpenAppStatus() {
        sp.edit().putBoolean(KEY_FIRST_OPEN, false)
                .putLong(KEY_FIRST_OPEN_TIME, System.currentTimeMillis()).apply();
    }

    public long readLockerFirstOpenTime() {
        return sp.getLong(KEY_FIRST_OPEN_TIME, 0);
    }

    /**
     * Adds one to the store open count.
     */
    public void saveLwpOpenCount() {
        sp.edit().putInt(KEY_OPEN_COUNT, readLwpOpenCount() + 1).apply();
    }

    public int readLwpOpenCount() {
        return sp.getInt(KEY_OPEN_COUNT, 0);
    }

    public int getOpenCount() {
        return readLwpOpenCount();
    }

    public long getLastSendActiveEventTime() {
        return sp.getLong(KEY_LAST_ACTIVE_TIME, 0);
    }

    public void updateLastSendActiveEventTime() {
        sp.edit().putLong(KEY_LAST_ACTIVE_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Counts the days on which the active event was sent.
     */
    public void addActiveDayCode() {
        sp.edit().putLong(KEY_ACTIVE_DAY_CODE, getActiveDayCode() + 1).apply();
    }

    public long getActiveDayCode() {
        return sp.getLong(KEY_ACTIVE_DAY_CODE, 0);
    }

    public boolean readActive10MFlg() {
        return readActiveFlg("10M");
    }

    public void saveActive10MFlg() {
        saveActiveFlg("10M");
    }

    public boolean readActive1HFlg() {
        return readActiveFlg("1H");
    }

    public void saveActive1HFlg() {
        saveActiveFlg("1H");
    }

    public boolean readActive24HFlg() {
        return readActiveFlg("24H");
    }

    public void saveActive24HFlg() {
        saveActiveFlg("24H");
    }

    public boolean readActive7DFlg() {
        return readActiveFlg("7D");
    }

    public void saveActive7DFlg() {
        saveActiveFlg("7D");
    }

    public boolean readActive14DFlg() {
        return readActiveFlg("14D");
    }

    public void saveActive14DFlg() {
        saveActiveFlg("14D");
    }

    public boolean readActive30DFlg() {
        return readActiveFlg("30D");
    }

    public void saveActive30DFlg() {
        saveActiveFlg("30D");
    }

    private boolean readActiveFlg(String milestone) {
        return sp.getBoolean(KEY_ACTIVE_PREFIX + milestone, false);
    }

    private void saveActiveFlg(String milestone) {
        sp.edit().putBoolean(KEY_ACTIVE_PREFIX + milestone, true).apply();
    }
}
