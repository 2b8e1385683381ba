package mobi.rennovik.ezweather.widget.mul_store.data;

/**
 * Result of StoreDataRequest.downloadData, called on the download thread.
 */
public interface DownloadListener {
    void onComplete(String result);

    void onError();
}
