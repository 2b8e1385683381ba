// Stands in for the arch.talent permissions library (not served by any registry): permission groups.
package arch.talent.permissions;

public class PermissionGroups {

    public static final String[] STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
}
