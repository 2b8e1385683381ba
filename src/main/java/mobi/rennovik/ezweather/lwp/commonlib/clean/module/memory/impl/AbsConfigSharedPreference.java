/*
 * Implements the typed get and set operations of IConfig on top of one SharedPreferences file,
 * whose name and mode the subclass supplies. Int, long, String, boolean and float use the native
 * preference types. Byte, short and Double are stored as their decimal text and parsed back when
 * read. Each setter commits synchronously, and the Context arguments are ignored in favour of the
 * preferences opened at construction.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public abstract class AbsConfigSharedPreference implements IConfig {

    private SharedPreferences mPreferences = null;

    /**
     * The two abstract getters are called here, before any subclass fields are assigned, so their
     * results should depend only on the context passed in.
     */
    public AbsConfigSharedPreference(Context context) {
        mPreferences = context.getSharedPreferences(getTabName(context), getTabMode(context));
    }

    protected abstract String getTabName(Context context);

    protected abstract int getTabMode(Context context);

    @Override
    public void setConfig(Context context, String key, int value) {
        // commit() writes to disk on the calling thread, and its boolean result is discarded.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    public int getConfig(Context context, String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    @Override
    public void setConfig(Context context, String key, long value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    @Override
    public long getConfig(Context context, String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    @Override
    public void setConfig(Context context, String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    public String getConfig(Context context, String key, String def) {
        return mPreferences.getString(key, def);
    }

    @Override
    public void setConfig(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    public boolean getConfig(Context context, String key, boolean def) {
        return mPreferences.getBoolean(key, def);
    }

    @Override
    public void setConfig(Context context, String key, byte value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        // Stored as text, so the byte 5 is saved as "5" and must be read back with the byte getter
        // rather than getInt.
        editor.putString(key, "" + value);
        editor.commit();
    }

    @Override
    public byte getConfig(Context context, String key, byte defValue) {
        byte b = 0;
        // The default is turned into text so that a missing key parses back to defValue. Stored
        // text that does not parse gives 0, not defValue.
        String value = mPreferences.getString(key, "" + defValue);
        if (!TextUtils.isEmpty(value)) {
            try {
                b = Byte.parseByte(value);
            } catch (Exception e) {
                b = 0;
            }
        }
        return b;
    }

    @Override
    public void setConfig(Context context, String key, Double value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, "" + value);
        editor.commit();
    }

    @Override
    public Double getConfig(Context context, String key, Double defValue) {
        double d = 0D;
        // A null defValue becomes the text "null", which fails to parse, so a missing key then
        // returns 0.0.
        String value = mPreferences.getString(key, "" + defValue);
        if (!TextUtils.isEmpty(value)) {
            try {
                d = Double.parseDouble(value);
            } catch (Exception e) {
                d = 0D;
            }
        }
        return d;
    }

    @Override
    public void setConfig(Context context, String key, float value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    @Override
    public float getConfig(Context context, String key, float defValue) {
        return mPreferences.getFloat(key, defValue);
    }

    @Override
    public void setConfig(Context context, String key, short value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, "" + value);
        editor.commit();
    }

    @Override
    public short getConfig(Context context, String key, short defValue) {
        short s = 0;
        // Stored text outside the short range, such as "40000", makes parseShort throw, and 0 is
        // returned.
        String value = mPreferences.getString(key, "" + defValue);
        if (!TextUtils.isEmpty(value)) {
            try {
                s = Short.parseShort(value);
            } catch (Exception e) {
                s = 0;
            }
        }
        return s;
    }

    @Override
    public boolean contains(Context context, String key) {
        return mPreferences.contains(key);
    }
}
