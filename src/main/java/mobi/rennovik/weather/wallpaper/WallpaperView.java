/*
 * Renders the whole wallpaper on each surfaceChanged call: it locks the holder's canvas, draws the
 * background, clock, date and current city, then at most one panel, and posts the canvas. State is
 * two flags, and after initView or any clickAction at most one of them is true; clickAction
 * updates them and the settings from a tap, then redraws. Hit rectangles are set only while a
 * panel is drawn, so a tap is tested against where the open panel last appeared. Settings, city
 * data and the cached wallpaper are read again on every draw.
 */
package mobi.rennovik.weather.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.R;
import mobi.rennovik.weather.data.CityData;
import mobi.rennovik.weather.data.CityDataManager;
import mobi.rennovik.weather.utils.WallpaperUtils;

/**
 * Draws the weather wallpaper onto the engine's surface: background, time and date, and the
 * current city with its temperature. A tap opens the control page (°C/°F, 12/24-hour, city entry),
 * whose city entry opens the select page (the saved cities).
 */
public class WallpaperView {
    /**
     * Key of the current temperature, in °C, in a city's weatherDataJson.
     */
    public static final String TEMPERATURE_KEY = "temperature";
    /**
     * ARGB fills: ACCENT for a selected choice, PANEL behind a page, CHOICE for an unselected
     * choice.
     */
    private static final int ACCENT = 0xFFFF8A00;
    private static final int PANEL = 0xB3000000;
    private static final int CHOICE = 0x40FFFFFF;

    private final Context context;
    private final float density;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Decoded from the bundled drawable the first time it is needed, then kept, so resources are
     * read once.
     */
    private Bitmap defaultBackground;
    /**
     * Start as the display size and are replaced by the canvas size on each draw; clickAction and
     * initView hand them back to surfaceChanged, which ignores its size arguments.
     */
    private int width;
    private int height;
    private boolean showControlPage;
    private boolean showSelectPage;

    // Where the open page's parts were last drawn, for clickAction.
    private final RectF panelRect = new RectF();
    private final RectF celsiusRect = new RectF();
    private final RectF fahrenheitRect = new RectF();
    private final RectF format12Rect = new RectF();
    private final RectF format24Rect = new RectF();
    private final RectF cityEntryRect = new RectF();
    private final ArrayList<RectF> cityRects = new ArrayList<RectF>();

    public WallpaperView(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // A shadow with a 2 dp blur, shifted 1 dp down; like every size here it is scaled by
        // density.
        textPaint.setShadowLayer(2 * density, 0, density, 0x99000000);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isShowControlPage() {
        return showControlPage;
    }

    public boolean isShowSelectPage() {
        return showSelectPage;
    }

    /**
     * Closes any open page and draws the plain view.
     */
    public void initView(SurfaceHolder holder) {
        showControlPage = false;
        showSelectPage = false;
        // The -1 format is never read.
        surfaceChanged(holder, -1, width, height);
    }

    /**
     * A tap on the plain view opens the control page. On an open page a tap on one of its entries
     * acts on it, and a tap outside the panel closes the page.
     */
    public void clickAction(int x, int y, SurfaceHolder holder) {
        // Any tap closes the select page; a tap on a row also stores that row's index as the
        // current city id, matching how drawSelectPage highlights the row by index.
        if (showSelectPage) {
            showSelectPage = false;
            for (int i = 0; i < cityRects.size(); i++) {
                if (cityRects.get(i).contains(x, y)) {
                    new CityDataManager(context).setCurrentCityId(i);
                    break;
                }
            }
        } else if (showControlPage) {
            // A tap inside the panel but between entries changes nothing, yet still redraws.
            if (!panelRect.contains(x, y)) {
                showControlPage = false;
            } else if (celsiusRect.contains(x, y) || fahrenheitRect.contains(x, y)) {
                // One branch for both halves: the stored value is true only when the tap is on the
                // °C half.
                MulPreference.setCelsiusStat(context, celsiusRect.contains(x, y));
            } else if (format12Rect.contains(x, y) || format24Rect.contains(x, y)) {
                // Sets the SetTimeStat flag along with the chosen 12- or 24-hour format.
                MulPreference.setSetTimeStat(context, true);
                MulPreference.set24FormatStat(context, format24Rect.contains(x, y));
            } else if (cityEntryRect.contains(x, y)) {
                showControlPage = false;
                showSelectPage = true;
            }
        } else {
            showControlPage = true;
        }
        // Every tap redraws, whatever changed.
        surfaceChanged(holder, -1, width, height);
    }

    /**
     * Draws the current state onto the holder's canvas, whose size is the surface's.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Canvas canvas = holder.lockCanvas();
        // lockCanvas returns null while the surface is not ready; in that case nothing is drawn
        // and there is nothing to unlock.
        if (canvas == null) {
            return;
        }
        try {
            // The size comes from the canvas, not from the arguments, so a resized surface is
            // picked up here.
            this.width = canvas.getWidth();
            this.height = canvas.getHeight();
            drawBackground(canvas);
            CityDataManager manager = new CityDataManager(context);
            CityData city = manager.getCurrentCityData();
            drawWeather(canvas, city);
            if (showControlPage) {
                drawControlPage(canvas, city);
            } else if (showSelectPage) {
                drawSelectPage(canvas, manager.getAllCityData(), manager.getCurrentCityId());
            }
        } finally {
            // In finally so the canvas is posted even when drawing throws, which lets the next
            // lockCanvas succeed.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    private void drawBackground(Canvas canvas) {
        Bitmap bg = null;
        // The cached copy is used only when the preference is on and the file exists and decodes;
        // otherwise the bundled picture is drawn.
        if (MulPreference.getUseDefaultWallpaper(context)) {
            bg = WallpaperUtils.getCacheWallpaper(context);
        }
        if (bg == null) {
            if (defaultBackground == null) {
                defaultBackground = BitmapFactory.decodeResource(context.getResources(), R.drawable.wallpaper_bg);
            }
            bg = defaultBackground;
        }
        // Centre crop: the picture covers the whole surface and keeps its proportions.
        float scale = Math.max((float) width / bg.getWidth(), (float) height / bg.getHeight());
        // Example: a 1080x1920 surface and a 1000x1000 picture give scale max(1.08, 1.92) = 1.92,
        // so a 1920x1920 rect from x -420 to 1500 with its sides cut off.
        float w = bg.getWidth() * scale;
        float h = bg.getHeight() * scale;
        canvas.drawBitmap(bg, null, new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), bitmapPaint);
    }

    private void drawWeather(Canvas canvas, CityData city) {
        Date now = new Date();
        // h:mm a gives 12-hour time with a marker, HH:mm gives 24-hour time, both in the device
        // locale.
        String timePattern = MulPreference.get24FormatStat(context) ? "HH:mm" : "h:mm a";
        float x = width / 2f;
        // Positions are text baselines: the time sits at one fifth of the height and each later
        // line sits a fixed dp step lower.
        float y = height * 0.2f;
        drawText(canvas, new SimpleDateFormat(timePattern, Locale.getDefault()).format(now), x, y, 64);
        y += 32 * density;
        drawText(canvas, new SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(now), x, y, 18);
        y += 64 * density;
        // Without a current city a single message replaces both the name and the temperature.
        if (city == null) {
            drawText(canvas, context.getString(R.string.wallpaper_no_city), x, y, 20);
            return;
        }
        drawText(canvas, city.getCityName(), x, y, 24);
        y += 64 * density;
        drawText(canvas, getTemperature(city), x, y, 56);
    }

    /**
     * The city's temperature in the unit MulPreference asks for, or "--" when its weather data
     * holds none.
     */
    private String getTemperature(CityData city) {
        double celsius = Double.NaN;
        if (!TextUtils.isEmpty(city.getWeatherDataJson())) {
            try {
                // optDouble returns NaN when the key is missing or not numeric, which leads to the
                // no-temperature text.
                celsius = new JSONObject(city.getWeatherDataJson()).optDouble(TEMPERATURE_KEY);
            } catch (JSONException e) {
                // Unreadable weather data shows as no temperature.
            }
        }
        if (Double.isNaN(celsius)) {
            return context.getString(R.string.wallpaper_no_temp);
        }
        if (MulPreference.getCelsiusStat(context)) {
            // Example: 21.6 shows as 22 in °C; in °F it is 21.6 * 9 / 5 + 32 = 70.88, shown as 71.
            return Math.round(celsius) + context.getString(R.string.wallpaper_unit_c);
        }
        return Math.round(celsius * 9 / 5 + 32) + context.getString(R.string.wallpaper_unit_f);
    }

    private void drawControlPage(Canvas canvas, CityData city) {
        float rowHeight = 56 * density;
        float margin = 24 * density;
        float gap = 8 * density;
        // Three rows and four gaps, ending one margin above the bottom; at density 2 that is top =
        // height - 48 - 336 - 64 = height - 448.
        float top = height - margin - 3 * rowHeight - 4 * gap;
        panelRect.set(margin, top, width - margin, height - margin);
        fillPaint.setColor(PANEL);
        canvas.drawRoundRect(panelRect, gap, gap, fillPaint);

        float left = panelRect.left + gap;
        float right = panelRect.right - gap;
        float middle = (left + right) / 2;
        float rowTop = top + gap;
        boolean celsius = MulPreference.getCelsiusStat(context);
        // Each row splits into two halves around the centre with one gap between them; the rects
        // are kept for clickAction.
        celsiusRect.set(left, rowTop, middle - gap / 2, rowTop + rowHeight);
        fahrenheitRect.set(middle + gap / 2, rowTop, right, rowTop + rowHeight);
        drawChoice(canvas, celsiusRect, context.getString(R.string.wallpaper_unit_c), celsius);
        drawChoice(canvas, fahrenheitRect, context.getString(R.string.wallpaper_unit_f), !celsius);

        rowTop += rowHeight + gap;
        boolean format24 = MulPreference.get24FormatStat(context);
        format12Rect.set(left, rowTop, middle - gap / 2, rowTop + rowHeight);
        format24Rect.set(middle + gap / 2, rowTop, right, rowTop + rowHeight);
        drawChoice(canvas, format12Rect, context.getString(R.string.wallpaper_format_12), !format24);
        drawChoice(canvas, format24Rect, context.getString(R.string.wallpaper_format_24), format24);

        rowTop += rowHeight + gap;
        // Never drawn as selected; a tap on it switches to the select page.
        cityEntryRect.set(left, rowTop, right, rowTop + rowHeight);
        String cityName = city == null ? context.getString(R.string.wallpaper_no_city) : city.getCityName();
        drawChoice(canvas, cityEntryRect, context.getString(R.string.wallpaper_city_entry, cityName), false);
    }

    private void drawSelectPage(Canvas canvas, ArrayList<CityData> cities, int currentCityId) {
        float rowHeight = 48 * density;
        float margin = 24 * density;
        float gap = 8 * density;
        // As many rows as fit in the lower two thirds of the surface.
        int rows = Math.min(cities.size(), Math.max(0, (int) ((height * 2 / 3f - 2 * margin) / (rowHeight + gap)) - 1));
        // Example: height 1920 at density 2 gives (1280 - 96) / 112 = 10.57, so 10 rows minus one
        // for the title leaves 9 and top = 736; cities beyond that count are neither drawn nor
        // selectable.
        float top = height - margin - (rows + 1) * (rowHeight + gap) - gap;
        panelRect.set(margin, top, width - margin, height - margin);
        fillPaint.setColor(PANEL);
        canvas.drawRoundRect(panelRect, gap, gap, fillPaint);
        // Title baseline at 0.65 of the first row's height below its top.
        drawText(canvas, context.getString(R.string.wallpaper_select_title), width / 2f, top + gap + rowHeight * 0.65f, 18);

        // Rebuilt on every draw so the rows clickAction tests match the list as last drawn.
        cityRects.clear();
        float rowTop = top + gap + rowHeight + gap;
        for (int i = 0; i < rows; i++) {
            RectF rect = new RectF(panelRect.left + gap, rowTop, panelRect.right - gap, rowTop + rowHeight);
            cityRects.add(rect);
            drawChoice(canvas, rect, cities.get(i).getCityName(), i == currentCityId);
            rowTop += rowHeight + gap;
        }
    }

    private void drawChoice(Canvas canvas, RectF rect, String text, boolean selected) {
        fillPaint.setColor(selected ? ACCENT : CHOICE);
        canvas.drawRoundRect(rect, density * 6, density * 6, fillPaint);
        textPaint.setTextSize(18 * density);
        // Baseline that centres the text vertically in the row.
        float baseline = rect.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
        // ascent is negative, so this puts the middle of the glyphs on the row's centre; for
        // example ascent -30 and descent 8 put the baseline 11 px below the centre.
        canvas.drawText(text, rect.centerX(), baseline, textPaint);
    }

    /**
     * Draws text centred on x with its baseline at y.
     */
    private void drawText(Canvas canvas, String text, float x, float y, int sizeDp) {
        // Size is given in dp and converted with the display density.
        textPaint.setTextSize(sizeDp * density);
        canvas.drawText(text, x, y, textPaint);
    }
}
