/*
 * Holds the event names and parameter keys used for analytics, and wraps the StatisticalManager
 * singleton so callers can send an event with an optional string map and an int tag that selects
 * where it goes. The tag is passed through as given, fixed to Integer.MAX_VALUE, or built from the
 * Umeng and Firebase type values. sendItemClickEvent sends a click event at once. It also stores a
 * flattened copy of the same parameters, plus the name of the download event, in LwpPreference
 * under the package name, for a later download report. All methods are static, and the class keeps
 * no state apart from its name fields.
 */
package mobi.rennovik.ezweather.lwpanalytics;

import android.content.Context;

import com.renrafen.amberutils.LwpPreference;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;
import com.renrafen.lib.statistical.umeng.UmengEvent;

import java.util.HashMap;
import java.util.Map;

public class LwpStatistics {

    private static final String TAG = LwpStatistics.class.getSimpleName();

    public static final String EVENT_FIRST_OPEN = "First_open";
    public static final String EVENT_NO_FIRST_OPEN = "No_first_open";
    public static final String EVENT_HOUR_ACTIVE = "Hour_active";
    public static final String EVENT_DAILY_ACTIVE = "Alive_daily";
    public static final String EVENT_GA_DAILY_ACTIVE = "GA_daily";
    public static final String EVENT_FIRST_ACTIVE = "First_active";
    public static final String EVENT_IS_EUUSER = "dev_is_euuser";
    public static final String EVENT_WALLPAPER_STOP_USE = "dev_wallpaper_stop_use";

    public static final String EVENT_GYROSCOPE = "gyroscope";                                           //陀螺仪

    public static final String EVENT_LWP_SELECT_LOCKER = "Applybtn_Locker";
    public static final String EVENT_LWP_SELECT_HOME = "Applybtn_wallpaper";
    public static final String EVENT_LWP_SELECT_HOME_LOCKER = "Applybtn_wallpaperAndLocker";
    public static final String EVENT_LWPACTIVITY_DRAWER_CLICK = "pro_lwpActivity_drawer_click";

    public static final String EVENT_NAME_LWP_ITEM_CLICK = "lwp_item_click";
    public static final String EVENT_NAME_LWP_DOWNLOAD = "lwp_download";
    public static String EVENT_NAME_KEYBOARD_ITEM_CLICK = "keyboard_item_click";
    public static String EVENT_NAME_KEYBOARD_DOWNLOAD = "keyboard_download";
    public static final String EVENT_NAME_LAUNCHER_ITEM_CLICK = "launcher_item_click";
    public static final String EVENT_NAME_LAUNCHER_DOWNLOAD = "launcher_download";

    //event key
    public static final String KEY_POSITION = "position";
    /**
     * The KEY_ constants are the parameter keys that sendItemClickEvent uses twice: once in the
     * HashMap it sends, and once as the key halves of the '&'-joined pairs in the string it
     * stores.
     */
    public static final String KEY_OPEN_COUNT = "open_count";
    public static final String KEY_PKG_NAME_AND_POSITION = "pkg_name_and_position";
    public static final String KEY_PKG_NAME = "pkg_name";

    //提示框
    public static final String EVENT_RATE1_PV = "rate1_pv";
    public static final String EVENT_RATE1_LATER_CLICK = "rate1_later_click";
    public static final String EVENT_RATE1_NEVER_CLICK = "rate1_never_click";
    public static final String EVENT_RATE2_PV = "rate2_pv";
    public static final String EVENT_RATE2_LATER_CLICK = "rate2_later_click";
    public static final String EVENT_RATE2_OK_CLICK = "rate2_ok_click";

    public static final String EVENT_RATING_STAR = "rating";

    //动态壁纸商店打点
    public static final String EVENT_LWP_RECOMM_START_LOAD = "Store_onload";
    public static final String EVENT_LWP_RECOMM_END_LOAD = "Store_load_done";
    public static final String EVENT_LWP_INSTALL = "Store_item_installed";
    public static final String EVENT_LWP_BACK = "Applybtn_SysSetting_back";
    public static final String EVENT_LWP_HOME_LOAD = "MainActivity_onload";
    public static final String EVENT_HOME_STAY_TIME = "Activity_Main_sessionTime";

    //视频壁纸商店打点
    public static final String EVENT_TAB_LWP_PV = "tablwp_pv_a";
    public static final String EVENT_TAB_LWP_CLICK = "tablwp_click";
    public static final String EVENT_TAB_LWP_ERROR = "tablwp_error";
    public static final String EVENT_LWP_STORE_PV = "LwpStoreActivity_PV_a";
    public static final String EVENT_LWP_STORE_ITEM_CLICK = "tablwp_item_click_a";
    public static final String EVENT_WALL_SET_SUCCESS = "store_wall_set_success_a";

    public static final String EVENT_LWP_STORE_SLIDE = "pro_tablwp_slide";

    //更多工具页面打点
    public static final String EVENT_TAB_TOOLS_SWITCH_PV = "tabtools_switch_pv";
    public static final String EVENT_TAB_TOOLS_SETTING_PV = "tabtools_setting_pv";
    public static final String EVENT_TAB_TOOL_CLICK = "tabtool_click";

    //键盘商店打点
    public static final String EVENT_TAB_KEYBOARD_PV = "pro_tabkeyboard_pv";
    public static final String EVENT_TAB_KEYBOARD_CLICK = "pro_tabkeyboard_click";
    public static final String EVENT_KEYBOARD_STORE_ITEM_CLICK = "pro_tabkeyboard_item_click";
    public static final String EVENT_TAB_KEYBOARD_ERROR = "pro_tabkeyboard_error";

    //桌面商店打点
    public static final String EVENT_TAB_LAUNCHER_PV = "tablauncher_pv_a";
    public static final String EVENT_TAB_LAUNCHER_CLICK = "tablauncher_click";
    public static final String EVENT_LAUNCHER_STORE_ITEM_CLICK = "tablauncher_item_click_a";
    public static final String EVENT_TAB_LAUNCHER_ERROR = "tablauncher_error";

    public static final String EVENT_PLAY_ERROR = "video_play_error";

    //apply打点
    public static final String EVENT_APPLY_BTN_CLICK = "store_apply_btn_click";
    public static final String EVENT_APPLY_SUCCESS_DIALOG = "apply_success_dialog";
    public static final String EVENT_DOWNLOAD_BTN_CLICK = "download_apply_btn_click";

    //权限打点
    public static final String EVENT_STORE_PERMISS_SHOW = "pro_permission_storage_show";
    public static final String EVENT_STORE_PERMISS_ALLOW = "pro_permission_storage_allow";
    public static final String EVENT_PHONE_PERMISS_SHOW = "pro_permission_phone_show";
    public static final String EVENT_PHONE_PERMISS_ALLOW = "pro_permission_phone_allow";

    public static final String EVENT_DRAWER_GDPR_CLICK = "pro_drawer_gdpr_click";
    public static final String EVENT_DRAWER_RATE_CLICK = "pro_drawer_rate_click";

    //已应用
    public static final String EVENT_APPLIED_CLICK = "Applybtn_applied";

    //applysuccess界面弹出显示广告
    public static final String EVENT_GET_APPLYSUCCESS_ADCONFIG = "pro_get_applysuccess_adconfig";
    public static final String EVENT_APPLYSUCCESS_IMAGE_SHOW = "pro_applysuccess_imgshow";
    public static final String EVENT_FIRST_LAUNCH_AD = "pro_firstlaunch_loadad";

    //custom caller Activity 打点

    public static final String EVENT_CALLER_ACTIVITY_PV = "pro_promoCallerActivity_pv";
    public static final String EVENT_CALLER_ACTIVITY_SET_CLICK = "pro_promoCallerActivity_set_click";
    public static final String EVENT_CALLER_ACTIVITY_PREVIEW_PV = "pro_promoCallerActivity_preview_pv";
    public static final String EVENT_CALLER_ACTIVITY_PREVIEW_BTN_CLICK = "pro_promoCallerActivity_previewbtn_click";
    public static final String EVENT_CALLER_ACTIVITY_DIALOG_PV = "pro_promoCallerActivity_callerDialog_pv";
    public static final String EVENT_CALLER_ACTIVITY_GP_DIALOG_PV = "pro_promoCallerActivity_gpDialog_pv";
    public static final String EVENT_CALLER_ACTIVITY_CLOSE_CLICK = "pro_promoCallerActivity_close_click";
    public static final String EVENT_CALLER_ACTIVITY_PREVIEW_SET_CLICK = "pro_promoCallerActivity_preview_set_click";
    public static final String EVENT_CALLER_COPY_FAILED = "pro_promoCaller_copyfailed";
    public static final String EVENT_CALLER_LAUNCH_FAILED = "pro_promoCaller_launchfailed";
    public static final String EVENT_CALLER_INSTALL = "pro_promoCaller_callerInstall";


    //ad
    public static final String EVENT_AD_LOAD_TIME = "ad_applysuccess_load_time";
    public static final String EVENT_AD_SHOW_SUCCESS = "show_ad_success";
    public static final String EVENT_AD_SHOW_ERROR = "show_ad_error";
    public static final String EVENT_AD_CLICK_DOWNLOAD = "ad_download_click";

    public static final String KEYBOARD_STORE_LOAD_FINISH = "pro_keyboard_Store_onload_finish";
    public static final String LAUNCHER_STORE_LOAD_FINISH = "Launcher_Store_onload_finish";
    public static final String LWP_STORE_LOAD_FINISH = "Lwp_Store_onload_finish";

    public static final String EVENT_LAUNCHER_ITEM_INSTALLED = "tablauncher_item_installed_a";
    public static final String EVENT_APP_INSTALL_REFERRER = "app_install_referrer";


    /**
     * The int tag comes before eventName in this overload and the next one, but after params in
     * the others, so check the argument order when choosing an overload.
     */
    public static void sendEvent(Context context, int tag, String eventName){
        StatisticalManager.getInstance().sendEvent(context, tag, eventName);
    }

    public static void sendEvent(Context context, String eventName, int tag, HashMap<String, String> params){
        StatisticalManager.getInstance().sendEvent(context, tag, eventName, params);
    }


    /**
     * Integer.MAX_VALUE has every bit below the sign bit set. sendUmengAndFireBase combines type
     * values with bitwise OR in the same way.
     */
    public static void sendEvent(Context context, String eventName) {
        StatisticalManager.getInstance().sendEvent(context, Integer.MAX_VALUE, eventName);
    }

    public static void sendEvent(Context context, String eventName, HashMap<String, String> params) {
        StatisticalManager.getInstance().sendEvent(context, Integer.MAX_VALUE, eventName, params);
    }

    public static void sendEvent(Context context, String eventName, HashMap<String, String> params, String tag) {
        StatisticalManager.getInstance().sendEvent(context, Integer.MAX_VALUE, eventName, params);
    }

    public static void sendEvent(Context context, String eventName, HashMap<String, String> params, int tag) {
        StatisticalManager.getInstance().sendEvent(context, tag, eventName, params);
    }

    /**
     * The tag is the Umeng type value alone. This overload accepts any Map, where the others
     * require a HashMap.
     */
    public static void onUMEvent(Context context, String event, Map<String, String> params) {
        StatisticalManager.getInstance().sendEvent(context, UmengEvent.getInstance().getType(), event, params);
    }

    //发送UM和FB的Event打点
    public static void sendUmengAndFireBase(Context context, String eventName) {
        StatisticalManager.getInstance().sendEvent(context, Integer.MAX_VALUE, eventName);
    }

    public static void sendUmengAndFireBase(Context context, String eventName, HashMap<String, String> params) {
        // The tag is the bitwise OR of the Umeng and Firebase type values, so one call names both.
        // The Firebase instance is looked up with the given context.
        StatisticalManager.getInstance().sendEvent(context, UmengEvent.getInstance().getType() | FirebaseEvent.getInstance(context).getType(), eventName, params);
    }


    /**
     * Builds the four click parameters once for the immediate event, then writes the same values
     * again in string form so the download can be reported later with identical fields.
     */
    public static void sendItemClickEvent(Context context, String pkgName, int position, int count, String clickEvent, String downLoadEvent) {
        // The incoming position is zero-based and the reported one starts at 1. For example, list
        // index 0 is sent as position "1" and as pkg_name_and_position "a.b_1" for package "a.b".
        int realPosition = position + 1;
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_PKG_NAME, pkgName);
        params.put(KEY_POSITION, "" + realPosition);
        params.put(KEY_OPEN_COUNT, "" + count);
        params.put(KEY_PKG_NAME_AND_POSITION, pkgName + "_" + realPosition);
        // The click goes to the Umeng type only, and it is sent before the download record is
        // stored.
        LwpStatistics.onUMEvent(context, clickEvent, params);

        // key&value pairs joined by '#', stored for the later download event
        String value4NotifySaver = KEY_PKG_NAME+"&" + pkgName + "#"
                + KEY_POSITION+"&" + realPosition + "#"
                + KEY_OPEN_COUNT+"&" + count + "#"
                + KEY_PKG_NAME_AND_POSITION+"&" + pkgName + "_" + realPosition + "#"
                + "eventName&"+downLoadEvent;
        // Worked example with pkgName "a.b", position 0, count 3 and downLoadEvent "lwp_download":
        // the stored value is
        // "pkg_name&a.b#position&1#open_count&3#pkg_name_and_position&a.b_1#eventName&lwp_download".
        // The format relies on pkgName containing no '&' or '#'.
        LwpPreference.put2GpPkgName(context, pkgName, value4NotifySaver);
    }

    public static void saveTestLogOnly(Context context, String key, HashMap<String, String> value) {
    }

    public static void saveTestLogOnly(Context context, String key) {
    }

    public static void saveAndShowTestLog(Context context, String key, HashMap<String, String> value) {
    }

    public static void saveAndShowTestLog(Context context, String key) {
    }
}
