/*
 * Shows the prompt offering to set the live wallpaper. When WallpaperUtils supplies a default
 * bitmap, the set button passes it through ChoseWallPaperActivity.default_bitmap and opens that
 * chooser with request 22; otherwise it turns the default-wallpaper flag off and starts the live
 * wallpaper setup directly. onActivityResult closes the prompt on success from either route, and
 * onDestroy removes the cached wallpaper if this app's wallpaper is still not in use.
 */
package mobi.rennovik.weather.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.R;
import mobi.rennovik.weather.utils.ToolUtils;
import mobi.rennovik.weather.utils.WallpaperUtils;

public class SetWallPaperActivity extends Activity {

    private Context context;
    public static final String TAG = "SetWallPaperActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.dialog_set_wallpaper);

        final Bitmap defaultWallpaper = WallpaperUtils.getDefaultWallpaper(context);
        if (defaultWallpaper != null) {
            findViewById(R.id.set_wallpaper_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The static field must be set before the start, because
                    // ChoseWallPaperActivity reads it in onCreate.
                    ChoseWallPaperActivity.default_bitmap = defaultWallpaper;
                    startActivityForResult(new Intent(context, ChoseWallPaperActivity.class), 22);
                }
            });
        } else {
            // Without a default bitmap the chooser is skipped and the flag is stored as false.
            MulPreference.setUseDefaultWallpaper(context, false);
            findViewById(R.id.set_wallpaper_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolUtils.setLiveWallpaper(context, SetWallPaperActivity.this);
                }
            });
        }
        findViewById(R.id.not_set_wallpaper_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ToolUtils.REQUEST_SET_LIVE_WALLPAPER) {
            boolean wallpaperIsUsed = ToolUtils.wallpaperIsUsed(context);
            if (wallpaperIsUsed) {
                if (MulPreference.getShowGuide(context) != -1) {
                    MulPreference.setShowGuide(context, 1);
                }
                finish();
            } else {
                Toast.makeText(context, this.getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 22 && resultCode != Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If setup did not end with this app's wallpaper active, the cache written by
        // ChoseWallPaperActivity is cleared.
        if (!ToolUtils.wallpaperIsUsed(context)) {
            WallpaperUtils.clearCacheWallpaper(context);
        }
    }
}
