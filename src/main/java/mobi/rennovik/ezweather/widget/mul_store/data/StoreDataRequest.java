package mobi.rennovik.ezweather.widget.mul_store.data;

import android.content.Context;

import com.renrafen.amberstore.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the store server, whose address is the string resource store_base_url. The list
 * comes in pages of 20 from the given offset.
 */
public class StoreDataRequest {
    public static String getLWPUrl(int offset, Context context) {
        return context.getString(R.string.store_base_url) + "lwp?offset=" + offset;
    }

    public static String getWidgetTopUrl(int offset, Context context) {
        return context.getString(R.string.store_base_url) + "widget/top?offset=" + offset;
    }

    /**
     * Fetches the url on a new thread and hands the body to onComplete, or calls onError when the
     * server cannot be reached or does not answer 200.
     */
    public static void downloadData(final String url, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = fetch(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError();
                    return;
                }
                listener.onComplete(body);
            }
        }, "store-request").start();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
