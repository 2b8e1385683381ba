/*
 * Builds a device identifier from the first source that works: the Google advertising id with
 * hyphens removed and prefixed "A", a SHA-1 of ANDROID_ID prefixed "B", or a SHA-1 over build
 * fields prefixed "C". getAndroidDeviceID returns the id stored through MulPreference; when none
 * is stored it returns "First" for that call and starts getDeviceId, whose listener saves the
 * generated id so later calls get it. Generation runs in an AsyncTask's doInBackground, and the
 * listener is called from onPostExecute on the main thread, or directly with "D" if creating or
 * starting the task throws.
 */
package mobi.rennovik.weather.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import mobi.rennovik.weather.MulPreference;

public class AndroidDeviceID {

    public static String getAndroidDeviceID(final Context context) {

        String deviceId = MulPreference.getDeviceId(context);
        if (deviceId == null) {
            // Every call made before the background result is saved returns "First" and starts its
            // own generation.
            deviceId = "First";
            getDeviceId(context, new OnDeviceIdReadyListener() {
                @Override
                public void onReady(String id) {
                    MulPreference.setDeviceId(context, id);
                }
            });
        }

        return deviceId;

    }

    public static void getDeviceId(final Context context, final OnDeviceIdReadyListener listener) {
        try {
            AsyncTask<Void, Void, String> asyncT = new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String aaid = getAndroidAdvertisingId(context);
                    if (aaid != null) {
                        // Hyphens are removed, so the id is "A" followed by the advertising id's
                        // remaining characters.
                        aaid = "A" + aaid.replaceAll("-", "");
                    } else {
                        aaid = getAndroidId(context);
                        if (aaid != null) {
                            aaid = "B" + aaid;
                        } else {
                            // Used only when both the advertising id and ANDROID_ID are
                            // unavailable.
                            aaid = getCompoundId();
                            aaid = "C" + aaid;
                        }
                    }

                    return aaid;
                }

                @Override
                protected void onPostExecute(String aaid) {
                    // AsyncTask calls onPostExecute on the main thread, so the listener may touch
                    // the UI.
                    listener.onReady(aaid);
                }
            };
            asyncT.execute();
        } catch (Exception e) {
            e.printStackTrace();

            // Reached only if building or executing the task throws; exceptions inside
            // doInBackground are not caught by this block.
            listener.onReady("D");
        }
    }


    /**
     * Get Google Advertising Id
     */
    private static String getAndroidAdvertisingId(Context mContext) {
        String advertId = null;
        try {
            // getAdvertisingIdInfo blocks and must not be called on the main thread, which is why
            // it runs from doInBackground.
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext
                    .getApplicationContext());
            advertId = idInfo.getId();
            // An empty id becomes null so getDeviceId falls through to ANDROID_ID.
            advertId = (advertId != null && !"".equals(advertId)) ? advertId : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advertId;
    }

    private static String getAndroidId(Context context) {
        String android_id = null;
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure
                    .ANDROID_ID);
            // Null, empty and one fixed value listed here are rejected; any other value is hashed,
            // giving 40 uppercase hex characters.
            android_id = (android_id != null && !"9774d56d682e549c".equals(android_id) && !"".equals(android_id)) ? getSha1Hash(android_id) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android_id;
    }

    /*
     * get the compound id by multiple methods
     */
    private static String getCompoundId() {

        String code_all = "";
        try {
            // First round: concatenated build and version fields, hashed into one 40-character
            // string.
            code_all = code_all + Build.BRAND + Build.BOARD + Build.DEVICE + Build.DISPLAY +
                    Build.MANUFACTURER + Build.HARDWARE + Build.MODEL + Build.ID + Build.PRODUCT +
                    Build.ID + Build.VERSION
                    .INCREMENTAL
                    + Build.VERSION.RELEASE + Build.VERSION.SDK_INT;
            String hardware = getSha1Hash(code_all);

            code_all = "";
            // Second round combines that hash with the serial and fingerprint, which are hashed
            // again below.
            code_all = code_all + hardware + Build.SERIAL + Build.FINGERPRINT;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns a 40-character hex hash, or "" if hashing itself failed.
        return getSha1Hash(code_all);
    }

    private static String getSha1Hash(String stringToHash) {
        String messageDigest = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hashedBytes = digest.digest(stringToHash.getBytes("UTF-8"));

            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : hashedBytes) {
                // Each byte becomes two uppercase hex digits; a negative byte such as -1 formats
                // as "FF", and the 20 SHA-1 bytes give 40 characters.
                stringBuilder.append(String.format("%02X", b));
            }

            messageDigest = stringBuilder.toString();

        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Stays "" when the digest or encoding is unavailable.
        return messageDigest;
    }

    /**
     * Callback that receives the generated id string, with its one-letter source prefix.
     */
    public interface OnDeviceIdReadyListener {
        void onReady(String deviceId);
    }
}
