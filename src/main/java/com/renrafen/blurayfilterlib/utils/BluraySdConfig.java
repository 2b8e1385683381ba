/*
 * Shares filter state between apps through a Java Properties file in a hidden .bluray folder at
 * the root of external storage, holding the package that last claimed the filter and an open flag.
 * Each read loads the file again and each save reads it, sets one key and rewrites the whole file,
 * so values written by another process are picked up on the next call. Within this process the
 * synchronized methods of the single instance keep reads and rewrites from interleaving.
 */
package com.renrafen.blurayfilterlib.utils;

import android.content.Context;
import android.os.Environment;

import com.renrafen.amberutils.ToolUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 各应用共用的蓝光记录（存于SD卡）：哪个应用在管理蓝光，以及蓝光是否开启
 */
public class BluraySdConfig {

    private static final String KEY_PKG_NAME = "bluray_pkg_name";
    private static final String KEY_OPEN = "bluray_open";

    private static BluraySdConfig sInstance;

    /**
     * Created lazily under the class lock, so every caller shares one instance and its lock.
     */
    public static synchronized BluraySdConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BluraySdConfig();
        }
        return sInstance;
    }

    public String getCurrentBlurayPkgName() {
        // Gives an empty string when the file or the key is absent.
        return read().getProperty(KEY_PKG_NAME, "");
    }

    public void saveBlurayPkgName(String pkgName) {
        save(KEY_PKG_NAME, pkgName);
    }

    public void saveBlurayStateOpen() {
        save(KEY_OPEN, "true");
    }

    public void saveBlurayStateClose() {
        save(KEY_OPEN, "false");
    }

    //其它（仍已安装的）应用在管理蓝光且已开启
    public boolean isOtherAppOpenBluray(Context context) {
        Properties properties = read();
        String pkgName = properties.getProperty(KEY_PKG_NAME, "");
        // The cheap checks run first and short-circuit; a missing open key makes
        // parseBoolean(null) false, and the ToolUtils.isAppExist lookup for that package runs only
        // when all the earlier checks pass.
        return !pkgName.isEmpty()
                && !pkgName.equals(context.getPackageName())
                && Boolean.parseBoolean(properties.getProperty(KEY_OPEN))
                && ToolUtils.isAppExist(context, pkgName);
    }

    private static File configFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), ".bluray"), "bluray_config");
    }

    private synchronized Properties read() {
        File configFile = configFile();
        Properties properties = new Properties();
        // A missing file yields empty Properties; a load error is printed and whatever was read so
        // far is returned.
        if (configFile.exists()) {
            try (InputStream in = new FileInputStream(configFile)) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    private synchronized void save(String key, String value) {
        File configFile = configFile();
        // Reading first keeps the other key intact, since the store below rewrites the whole file.
        Properties properties = read();
        properties.setProperty(key, value);
        File dir = configFile.getParentFile();
        // If the folder is missing and cannot be created, the save is dropped without any error.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (OutputStream out = new FileOutputStream(configFile)) {
            properties.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
