/*
 * Declares a store of values keyed by string, with one setter and one getter for each of int,
 * long, String, boolean, byte, Double, float and short. Each getter takes a fallback value, and
 * contains tells whether a key is present.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory.impl;

import android.content.Context;

/**
 * Typed key/value config store.
 */
public interface IConfig {

    void setConfig(Context context, String key, int value);

    int getConfig(Context context, String key, int defValue);

    void setConfig(Context context, String key, long value);

    long getConfig(Context context, String key, long defValue);

    void setConfig(Context context, String key, String value);

    String getConfig(Context context, String key, String def);

    void setConfig(Context context, String key, boolean value);

    boolean getConfig(Context context, String key, boolean def);

    /**
     * A literal such as 5 is an int, so the byte and short overloads are reached only with a cast
     * or a variable of that type.
     */
    void setConfig(Context context, String key, byte value);

    byte getConfig(Context context, String key, byte defValue);

    /**
     * Double is the boxed type, unlike the other numeric overloads, so null can be passed as a
     * value or default.
     */
    void setConfig(Context context, String key, Double value);

    Double getConfig(Context context, String key, Double defValue);

    void setConfig(Context context, String key, float value);

    float getConfig(Context context, String key, float defValue);

    void setConfig(Context context, String key, short value);

    short getConfig(Context context, String key, short defValue);

    boolean contains(Context context, String key);
}
