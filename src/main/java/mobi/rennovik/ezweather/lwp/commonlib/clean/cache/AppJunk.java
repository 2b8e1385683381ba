/*
 * Describes one entry of junk found by a scan, with its paths and sizes, and can parcel itself and
 * delete what it describes. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them; changing one without the other shifts every later field. The icon is
 * skipped both ways, so it is null after a round trip. clearCache picks the paths to delete from
 * the two flags, and the recursive delete removes children before their folder so the folder is
 * empty when it is deleted.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One package's leftover files under external storage Android/data, or (uninstall) the folders
 * there that belong to no installed package. The icon is not parcelled.
 */
public class AppJunk implements Parcelable {

    private String packageName;
    private String appName;
    private Drawable appIcon;
    private int appVersion;
    private String appVersionName;
    private String dataPath;
    private String dataCachePath;
    private long dataCacheSize;
    private long dataSize;
    private boolean uninstall;
    private boolean selfUninstall;
    /**
     * Created at construction, so the parcel constructor can fill this same list and getters never
     * return null.
     */
    private List<String> extraCachePaths = new ArrayList<>();

    public AppJunk() {
    }

    protected AppJunk(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        appVersion = in.readInt();
        appVersionName = in.readString();
        dataPath = in.readString();
        dataCachePath = in.readString();
        dataCacheSize = in.readLong();
        dataSize = in.readLong();
        // Booleans travel as one byte each: 1 is true, anything non-zero reads back as true.
        uninstall = in.readByte() != 0;
        selfUninstall = in.readByte() != 0;
        // Fills the list created at field initialisation.
        in.readStringList(extraCachePaths);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeInt(appVersion);
        dest.writeString(appVersionName);
        dest.writeString(dataPath);
        dest.writeString(dataCachePath);
        dest.writeLong(dataCacheSize);
        dest.writeLong(dataSize);
        dest.writeByte((byte) (uninstall ? 1 : 0));
        dest.writeByte((byte) (selfUninstall ? 1 : 0));
        dest.writeStringList(extraCachePaths);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppJunk> CREATOR = new Creator<AppJunk>() {
        @Override
        public AppJunk createFromParcel(Parcel in) {
            return new AppJunk(in);
        }

        @Override
        public AppJunk[] newArray(int size) {
            return new AppJunk[size];
        }
    };

    /**
     * Deletes what was measured: the extra folders of an other-junk entry, the whole data folder
     * of a selfUninstall entry, else the cache folder.
     */
    public void clearCache(Context context) {
        // Checked in this order, so uninstall wins when both flags are set, and an entry with
        // neither flag loses only its cache folder.
        if (uninstall) {
            for (String path : extraCachePaths) {
                delete(path);
            }
        } else if (selfUninstall) {
            delete(dataPath);
        } else {
            delete(dataCachePath);
        }
    }

    private static void delete(String path) {
        // Null and empty paths are skipped, so an entry without a cache path deletes nothing.
        if (!TextUtils.isEmpty(path)) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        // listFiles is null for a plain file or an unreadable folder, so the recursion stops
        // there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result is ignored; files that cannot be deleted remain and no error is reported.
        file.delete();
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getDataCachePath() {
        return dataCachePath;
    }

    public void setDataCachePath(String dataCachePath) {
        this.dataCachePath = dataCachePath;
    }

    public long getDataCacheSize() {
        return dataCacheSize;
    }

    public void setDataCacheSize(long dataCacheSize) {
        this.dataCacheSize = dataCacheSize;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public boolean isUninstall() {
        return uninstall;
    }

    public void setUninstall(boolean uninstall) {
        this.uninstall = uninstall;
    }

    public boolean isSelfUninstall() {
        return selfUninstall;
    }

    public void setSelfUninstall(boolean selfUninstall) {
        this.selfUninstall = selfUninstall;
    }

    public List<String> getExtraCachePaths() {
        // Returns the live list, so changes by the caller alter what clearCache deletes and what
        // is parcelled.
        return extraCachePaths;
    }

    public void addExtraCachePaths(String path) {
        // Appends without checking, so the same path can appear twice; the second delete then
        // finds nothing.
        extraCachePaths.add(path);
    }
}
