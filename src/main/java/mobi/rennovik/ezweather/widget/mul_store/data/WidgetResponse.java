package mobi.rennovik.ezweather.widget.mul_store.data;

import java.util.List;

/**
 * Body of the top-widgets request.
 */
public class WidgetResponse {
    private List<WidgetData> themes;

    public List<WidgetData> getThemes() {
        return themes;
    }
}
