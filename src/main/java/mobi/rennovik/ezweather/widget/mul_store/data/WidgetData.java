/*
 * Read-only holder for one promoted widget, listed under themes in WidgetResponse; nothing here
 * sets the fields, so each keeps its default, 0 or null, until filled from outside.
 */
package mobi.rennovik.ezweather.widget.mul_store.data;

/**
 * One of the top widgets promoted on the apply-success screen.
 */
public class WidgetData {
    private int id;
    private String name;
    private String description;
    private String realPackageName;
    private String promotionImageUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getRealPackageName() {
        return realPackageName;
    }

    public String getPromotionImageUrl() {
        return promotionImageUrl;
    }
}
