/*
 * Shows one button whose action is fixed when the activity is created. If the launcher-flow
 * package stored in LwpPreference is installed, a tap applies this skin through LauncherUtils;
 * otherwise the package goes to ToolUtils.downloadAppByPackageName tagged launcher_flow. Either
 * view ends the activity.
 */
package mobi.rennovik.ezweather.widget.mul_store.launcherflow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.LwpPreference;
import com.renrafen.amberutils.ToolUtils;

/**
 * Offers this wallpaper as a theme of the launcher-flow app: applied through LauncherUtils when
 * that launcher is installed, otherwise its store page opens.
 */
public class LauncherDownActivity extends Activity implements View.OnClickListener {
    private String launcherPkg;
    private boolean launcherInstalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_down);
        launcherPkg = LwpPreference.getLauncherFlowPkgName(this);
        // Checked once here; an install made while the activity is open changes neither the label
        // nor the action until it is created again.
        launcherInstalled = ToolUtils.isAppExist(this, launcherPkg);
        Button launcherBtn = findViewById(R.id.launcher_down_btn);
        launcherBtn.setText(launcherInstalled ? R.string.store_launcher_apply : R.string.store_launcher_get);
        launcherBtn.setOnClickListener(this);
        findViewById(R.id.launcher_down_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.launcher_down_btn) {
            if (launcherInstalled) {
                LauncherUtils.applySkin(this, launcherPkg);
            } else {
                ToolUtils.downloadAppByPackageName(this, launcherPkg, "launcher_flow", null);
            }
        }
        // Reached for both views, so the close view and the main button alike finish the activity,
        // the latter after its action.
        finish();
    }
}
