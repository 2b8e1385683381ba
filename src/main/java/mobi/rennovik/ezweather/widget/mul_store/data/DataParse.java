package mobi.rennovik.ezweather.widget.mul_store.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Reads one page of the store list: a JSON object whose "themes" array holds the items.
 */
public class DataParse {
    private final String result;

    /**
     * @param type the list kind the page was asked for; the store only serves live wallpapers (1).
     */
    public DataParse(String result, int type) {
        this.result = result;
    }

    /**
     * Returns at most count items (all of them when count is 0 or less); the callers leave out the
     * installed ones. Returns null when the page cannot be read.
     */
    public ArrayList<ItemData> getWidgetItemList(Context context, int count, boolean skipInstalled) {
        try {
            JsonArray themes = new JsonParser().parse(result).getAsJsonObject().getAsJsonArray("themes");
            Gson gson = new Gson();
            ArrayList<ItemData> list = new ArrayList<>();
            for (JsonElement element : themes) {
                if (count > 0 && list.size() >= count) {
                    break;
                }
                list.add(gson.fromJson(element, ItemData.class));
            }
            return list;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
