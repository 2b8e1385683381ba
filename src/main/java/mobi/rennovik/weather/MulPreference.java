/*
 * Static getters and setters over four SharedPreferences stores: the default preferences hold
 * display settings (wallpaper flag, top height, units, Celsius, time format, last update time);
 * the private SP_NAME store holds the city list JSON, the current city index, the city list
 * timestamps and app flags and times; SP_AD_NAME holds the ad JSON; NEW_DEVICE_ID holds the device
 * id. Every call looks the store up again and reads or writes a single key, so nothing is cached
 * in this class. Most writes use apply, which returns before the disk write; the wallpaper flag,
 * top height and weather id use commit, which writes synchronously. The city list save time and
 * parse time are read and written by CityDataManager to decide whether its cached list is current.
 */
package mobi.rennovik.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.util.Locale;

import mobi.rennovik.weather.data.CityData;
import mobi.rennovik.weather.data.CityDataManager;

public class MulPreference {
    /**
     * Name of the private store used by the city-data, flag and timestamp methods; keys here do
     * not clash with the same text in the default preferences.
     */
    public static final String SP_NAME = "mul_widget";

    public static final String HAS_SET_TIME = "has_set_time";
    public static final String TWENTYFOUR_FORMAT = "24_format";
    public static final String FIRST_WALL_SHOW_TIME = "first_wall_show_time";

    public static final String LAST_UPDATE_TIME = "last_update_time";
    public static final String USE_CELSIUS = "use_celsius";
    /**
     * The stored key text differs from the constant's name; changing the text would make existing
     * saved values unreadable, and getWindSpeedUnit would return its default.
     */
    public static final String WINDSPEED_UNIT = "sindspeed_unit";
    public static final String PRES_UNIT = "pres_unit";
    public static final String REFRESH_INTERVAL = "refresh_interval";

    public static final String CURRENT_WEATHER_ID = "current_weather_id";

    public static final String SEND_WALLPAPER_ON_USE_GA_TIME = "send_wallpaper_on_use_ga_time";
    public static final String FIRST_OPEN = "first_open";
    public static final String SHOW_GUIDE = "show_guide";
    public static final String USE_DEFAULT_WALLPAPER = "use_default_wallpaper";
    private static final String BACKGROUND_DEFAULT_STATIC_COLOR = "#ff4472a5";
    /**
     * The ad JSON is kept in its own store file, apart from SP_NAME.
     */
    private static String SP_AD_NAME = "mul_widget_ad";
    private static String AD_JSON_KEY = "ad_json_key";
    private static final String FIRST_OPEN_AD_DIALOG = "first_open_ad_dialog";
    public static final String TOP_HEIGHT = "top_height";
    private static final String UPDATE_AD_WALL_TIME = "update_ad_wall_time";

    public static boolean getUseDefaultWallpaper(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // True when the key has never been written.
        boolean use_default_wallpaper = sp.getBoolean(USE_DEFAULT_WALLPAPER, true);
        return use_default_wallpaper;
    }

    public static void setUseDefaultWallpaper(Context mContext, boolean useDefaultWallpaper) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // commit writes synchronously, so the flag is on disk before this returns, unlike the
        // apply-based setters.
        sp.edit().putBoolean(USE_DEFAULT_WALLPAPER, useDefaultWallpaper).commit();
    }

    public static float getTopHeight(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no height has been stored.
        return sp.getFloat(TOP_HEIGHT, 0);
    }

    public static void setTopHeight(Context context, float topHeight) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putFloat(TOP_HEIGHT, topHeight).commit();
    }


    /**
     * Reads the time from the current city's CityData rather than from preferences, so it is not
     * the same value as getLastUpdateTime. Returns 0 when getCurrentCityData gives null, which
     * happens for an empty city list or a current index outside it. Each call builds a new
     * CityDataManager, which reparses the stored list if its save time has changed.
     */
    public static long getLastUpdateWeatherTime(Context context) {
        long lastUpdateTime = 0L;
        CityDataManager manager = new CityDataManager(context);
        CityData cityData = manager.getCurrentCityData();
        if (cityData == null) {
            return lastUpdateTime;
        } else {
            lastUpdateTime = cityData.getLastUpdateTimeMills();
        }
        return lastUpdateTime;
    }


    public static long getLastUpdateTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Key in the default preferences; 0 when never set.
        return sp.getLong(LAST_UPDATE_TIME, 0);
    }

    public static void setLastUpdateTime(Context context, long lastupdate) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // apply returns at once, and the in-memory value is visible to the next read.
        sp.edit().putLong(LAST_UPDATE_TIME, lastupdate).apply();
    }

    public static void setCelsiusStat(Context context, boolean isCelsius) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(MulPreference.USE_CELSIUS, isCelsius).apply();
    }


    public static boolean getCelsiusStat(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The default depends on the device locale, so until setCelsiusStat is called a
        // Chinese-language device gets true and others get false.
        return sp.getBoolean(MulPreference.USE_CELSIUS, isZh(context));
    }

    private static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Matches on the language code only; for example "zh" gives true, "en" gives false,
        // whatever the country.
        if (language.endsWith("zh")) {
            return true;
        }
        return false;
    }


    public static void setSetTimeStat(Context context, boolean hasSetTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(MulPreference.HAS_SET_TIME, hasSetTime).apply();
    }


    public static boolean getSetTimeStat(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // False until setSetTimeStat(true) is called; get24FormatStat relies on this flag.
        return sp.getBoolean(MulPreference.HAS_SET_TIME, false);
    }


    public static void set24FormatStat(Context context, Boolean use24Format) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Taking a Boolean means a null argument fails when unboxed for putBoolean.
        sp.edit().putBoolean(MulPreference.TWENTYFOUR_FORMAT, use24Format).apply();
    }

    public static Boolean get24FormatStat(Context context) {
        // While HAS_SET_TIME is false this follows the system 24-hour setting and ignores any
        // stored TWENTYFOUR_FORMAT, so set24FormatStat only takes effect after
        // setSetTimeStat(true). Example: system set to 24-hour, flag never set gives true; flag
        // true with no stored format gives false.
        return !getSetTimeStat(context) ? get24HourMode(context) : PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MulPreference.TWENTYFOUR_FORMAT, false);
    }

    private static boolean get24HourMode(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static int getWindSpeedUnit(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        //TODO: check the default value.
        int position = sp.getInt(WINDSPEED_UNIT, 2);
        return position;
    }

    public static void setWindSpeedUnit(Context context, int position) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(MulPreference.WINDSPEED_UNIT, position).apply();
    }

    public static int getPresUnit(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        //TOCHECK : check the default value.
        int position = sp.getInt(PRES_UNIT, 2);
        return position;
    }

    public static void setPresUnit(Context context, int position) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(MulPreference.PRES_UNIT, position).apply();
    }

    public static int getUpdateInterval(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as the position passed to setUpdateInterval; 2 when unset.
        int updateInterval = sp.getInt(REFRESH_INTERVAL, 2);
        return updateInterval;
    }

    public static void setUpdateInterval(Context context, int position) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(REFRESH_INTERVAL, position).apply();
    }

    /**
     * Holds the whole city list as one JSON array string. Writing here without also calling
     * saveLastCityDataSaveTime leaves CityDataManager serving its old cached list.
     */
    public static void saveCityData(Context context, String cityDataJsonStrings) {
        // Stored in the private SP_NAME store under a literal key, not in the default preferences.
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString("city_data", cityDataJsonStrings).apply();
    }

    public static String getCityDataJson(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns "" when no list has been saved; CityDataManager's JSONArray parse of "" throws
        // and it then builds an empty list.
        String string = sp.getString("city_data", "");
        return string;
    }

    public static void saveCurrentCityId(Context context, int currentCityId) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt("current_city_id", currentCityId).apply();
    }

    public static int getCurrentCityId(Context context) {
        //TODO: Consider Default CityId.
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Default 0 points at the first entry, since CityDataManager gives each city its list
        // position as its id.
        return sp.getInt("current_city_id", 0);
    }


    public static void saveLastCityDataListParseTime(Context context, long currentTimeMillis) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The key text must match the literal in getLastCityDataListParseTime exactly;
        // CityDataManager sets this to the current save time after each parse, and equal values
        // mean the cached list is current.
        sp.edit().putLong("LastCityDateListParseTime", currentTimeMillis).apply();
    }

    public static long getLastCityDataListParseTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong("LastCityDateListParseTime", 0);
    }

    public static void saveLastCityDataSaveTime(Context context, long currentTimeMillis) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Written with the wall-clock time by CityDataManager after every rewrite of the list,
        // which makes it differ from the parse time and forces a reparse.
        sp.edit().putLong("LastCityDateSaveTime", currentTimeMillis).apply();
    }

    public static long getLastCityDataSaveTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong("LastCityDateSaveTime", 0);
    }

    public static void saveTodayOpenCount(Context context, int t) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Stores the count as given; this class does not compare it with todayMaxMills.
        sp.edit().putInt("todayOpenCount", t).apply();
    }

    public static int getTodayOpenCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getInt("todayOpenCount", 0);
    }

    public static void saveTodayMaxMills(Context context, long todayMaxMills) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Stored as given; 0 when never set.
        sp.edit().putLong("todayMaxMills", todayMaxMills).apply();
    }

    public static long getTodayMaxMills(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong("todayMaxMills", 0);
    }

    public static void saveAdJsonData(Context context, String adJsonData) {
        SharedPreferences sp = context.getSharedPreferences(SP_AD_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(AD_JSON_KEY, adJsonData).apply();
    }

    public static String getAdJsonData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_AD_NAME, Context.MODE_PRIVATE);
        // Returns "" when no ad JSON has been saved.
        return sp.getString(AD_JSON_KEY, "");
    }


    /**
     * Separate store file holding only the device id.
     */
    private static final String NEW_DEVICE_ID = "widget_mul_store";

    public static void setDeviceId(Context context, String device_id) {
        SharedPreferences sp = context.getSharedPreferences(NEW_DEVICE_ID, Context.MODE_PRIVATE);
        sp.edit().putString("device_id", device_id).apply();
    }

    public static String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(NEW_DEVICE_ID, Context.MODE_PRIVATE);
        // Null when absent; AndroidDeviceID treats null as the signal to generate and store a new
        // id.
        return sp.getString("device_id", null);
    }

    public static void setFirstOpen(Context context, boolean isFirstOpen) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(FIRST_OPEN, isFirstOpen).apply();
    }

    public static boolean getFirstOpen(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // True until setFirstOpen(false) has been stored.
        return sp.getBoolean(FIRST_OPEN, true);
    }

    public static void setShowGuide(Context context, int showGuide) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(SHOW_GUIDE, showGuide).apply();
    }

    public static int getShowGuide(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // 0 when never set.
        return sp.getInt(SHOW_GUIDE, 0);
    }

    public static void setFirstOpenAd(Context context, boolean isFirstOpen) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(FIRST_OPEN_AD_DIALOG, isFirstOpen).apply();
    }

    public static boolean getFirstOpenAd(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // True until setFirstOpenAd(false) has been stored.
        return sp.getBoolean(FIRST_OPEN_AD_DIALOG, true);
    }

    public static void setUpdateAdWallTime(Context context, long updateTime) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(UPDATE_AD_WALL_TIME, updateTime).apply();
    }

    public static long getUpdateAdWallTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // 0 when never set, so callers comparing with the current time see it as long ago.
        return sp.getLong(UPDATE_AD_WALL_TIME, 0);
    }

    public static void setSendWallpaperOnUseGaTime(Context context, long useTime) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(SEND_WALLPAPER_ON_USE_GA_TIME, useTime).apply();
    }

    public static long getSendWallpaperOnUseGaTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // 0 when never set.
        return sp.getLong(SEND_WALLPAPER_ON_USE_GA_TIME, 0);
    }

    public static void setFirstWallShowTime(Context context, long time){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(FIRST_WALL_SHOW_TIME, time).apply();
    }

    public static long getFirstWallShowTime(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // 0 when never set.
        return sp.getLong(FIRST_WALL_SHOW_TIME, 0);
    }

    public static void setCurrentWeatherId(Context context, int weatherId) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Written with commit, so the id is on disk before this returns.
        sp.edit().putInt(CURRENT_WEATHER_ID, weatherId).commit();
    }

    public static int getCurrentWeatherId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // 0 when no weather id has been stored.
        return sp.getInt(CURRENT_WEATHER_ID, 0);
    }
}
