/*
 * Shows a screen for choosing between the default wallpaper bitmap, handed over in the static
 * default_bitmap, and the background drawable, then starts the live wallpaper setup. On creation
 * it records the default as chosen, writes the bitmap to internal storage on a worker thread and
 * gives it to MyApplication, so the field must be assigned before the activity starts. Checkbox
 * and preview taps only flip the MulPreference flag. The set button starts the system flow, and
 * onActivityResult decides what result goes back to the caller.
 */
package mobi.rennovik.weather.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.MyApplication;
import mobi.rennovik.weather.R;
import mobi.rennovik.weather.utils.ToolUtils;
import mobi.rennovik.weather.utils.WallpaperUtils;

public class ChoseWallPaperActivity extends Activity {

    public static final String TAG = "kj";
    private Context context;
    private ImageView wallpaper_default;
    private ImageView wallpaper_current;
    private ProgressBar progressBar;
    /**
     * Static hand-off slot: SetWallPaperActivity assigns it right before starting this activity,
     * and onCreate, the preview and both save calls read it.
     */
    public static Bitmap default_bitmap;
    private int phoneHeight;
    private int phoneWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chosewallpaper);
        context = this;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        phoneWidth = dm.widthPixels;
        phoneHeight = dm.heightPixels;

        // The default choice is stored up front, so leaving without tapping a checkbox still keeps
        // default_bitmap as the chosen wallpaper.
        MulPreference.setUseDefaultWallpaper(context, true);
        saveWallPaper(default_bitmap);
        MyApplication.getInstance();
        MyApplication.setBitmap(default_bitmap);
        initView();
        initClickListener();

    }

    /**
     * Starts a new thread on each call and does not wait for it, so callers cannot assume the file
     * exists when this returns.
     */
    private void saveWallPaper(final Bitmap default_bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WallpaperUtils.saveBitmapInternalStorage(context, default_bitmap);
            }
        }).start();
    }

    private void initView() {
        wallpaper_default = (ImageView) findViewById(R.id.wallpaper_default);
        wallpaper_current = (ImageView) findViewById(R.id.wallpaper_current);
        progressBar = (ProgressBar) findViewById(R.id.progress_load_img);
        progressBar.setVisibility(View.GONE);

        findViewById(R.id.act_chose_selectlayout).setVisibility(View.VISIBLE);
        // One LayoutParams object is given to both previews, so both get a third of the screen in
        // each dimension, e.g. 360 x 640 on a 1080 x 1920 display.
        ViewGroup.LayoutParams params = wallpaper_default.getLayoutParams();
        params.height = phoneHeight / 3;
        params.width = phoneWidth / 3;
        wallpaper_default.setLayoutParams(params);
        wallpaper_current.setLayoutParams(params);
        wallpaper_default.setImageBitmap(default_bitmap);
        wallpaper_current.setImageDrawable(this.getResources().getDrawable(R.drawable.wallpaper_bg));
    }

    private void initClickListener() {
        // The two checkboxes and the two previews act as one pair of radio choices: each tap
        // checks one box, unchecks the other and stores whether the default wallpaper is used.
        findViewById(R.id.checkbox_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) findViewById(R.id.checkbox_default)).setChecked(true);
                ((CheckBox) findViewById(R.id.checkbox_current)).setChecked(false);
                MulPreference.setUseDefaultWallpaper(context, true);
            }
        });
        findViewById(R.id.checkbox_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) findViewById(R.id.checkbox_current)).setChecked(true);
                ((CheckBox) findViewById(R.id.checkbox_default)).setChecked(false);
                MulPreference.setUseDefaultWallpaper(context, false);
            }
        });
        findViewById(R.id.wallpaper_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) findViewById(R.id.checkbox_default)).setChecked(true);
                ((CheckBox) findViewById(R.id.checkbox_current)).setChecked(false);
                MulPreference.setUseDefaultWallpaper(context, true);
            }
        });
        findViewById(R.id.wallpaper_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) findViewById(R.id.checkbox_current)).setChecked(true);
                ((CheckBox) findViewById(R.id.checkbox_default)).setChecked(false);
                MulPreference.setUseDefaultWallpaper(context, false);
            }
        });
        findViewById(R.id.tv_set_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: " + WallpaperUtils.isNull(context));
                // Covers the case where the earlier background save has not left a stored
                // wallpaper; this save is again asynchronous and the setup starts without waiting
                // for it.
                if (WallpaperUtils.isNull(context)) {
                    saveWallPaper(default_bitmap);
                }
                ToolUtils.setLiveWallpaper(context, ChoseWallPaperActivity.this);
            }
        });
        // An empty listener still makes this view clickable, so taps on it are consumed and do
        // nothing.
        findViewById(R.id.act_chose_linearlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.act_chose_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK tells SetWallPaperActivity, which started this with request 22, to
                // stay open; any other result makes it finish.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both activities check this request code after ToolUtils.setLiveWallpaper.
        // resultCode is ignored, and success is judged by whether the wallpaper is now in use.
        if (requestCode == ToolUtils.REQUEST_SET_LIVE_WALLPAPER) {
            boolean wallpaperIsUsed = ToolUtils.wallpaperIsUsed(context);
            if (wallpaperIsUsed) {
                // A stored guide value of -1 is kept; any other value is set to 1.
                if (MulPreference.getShowGuide(context) != -1) {
                    MulPreference.setShowGuide(context,1);
                }
                // Returns 1 rather than RESULT_OK (-1), so SetWallPaperActivity sees a result
                // other than RESULT_OK and finishes too, closing both screens after a successful
                // setup.
                setResult(1);
                finish();
            } else {
                Toast.makeText(context, getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
