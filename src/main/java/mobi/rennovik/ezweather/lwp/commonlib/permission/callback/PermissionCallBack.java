package mobi.rennovik.ezweather.lwp.commonlib.permission.callback;

/**
 * Told once whether the permissions PermissionHelper asked for were granted.
 */
public interface PermissionCallBack {
    void onGrantResult(boolean result);
}
