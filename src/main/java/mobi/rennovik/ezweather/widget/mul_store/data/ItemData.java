/*
 * Read-only holder for one store list entry; DataParse fills it with Gson from one element of a
 * page's themes array, so the field names must match that JSON's keys.
 */
package mobi.rennovik.ezweather.widget.mul_store.data;

/**
 * One live wallpaper of the store list.
 */
public class ItemData {
    private String real_package_name;
    private String imgGroupName;
    private String promotionImage;
    /**
     * Stays false when the entry's JSON has no hot key.
     */
    private boolean hot;
    private String hotGifUrl;

    public String getReal_package_name() {
        return real_package_name;
    }

    public String getImgGroupName() {
        return imgGroupName;
    }

    public String getPromotionImage() {
        return promotionImage;
    }

    public boolean isHot() {
        return hot;
    }

    public String getHotGifUrl() {
        return hotGifUrl;
    }
}
