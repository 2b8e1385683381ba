package mobi.rennovik.ezweather.widget.mul_store.lwp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.renrafen.amberstore.R;

/**
 * Asks whether the wallpaper goes to the home screen or to the launcher-flow app as its theme.
 */
public class LwpSelectDialog extends Dialog implements View.OnClickListener {
    private OnSelectListener onSelectListener;

    /**
     * @param type the list kind the dialog is opened from; only the live-wallpaper list (1) uses it.
     */
    public LwpSelectDialog(Context context, int type) {
        super(context);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lwp_select);
        findViewById(R.id.select_home_screen).setOnClickListener(this);
        findViewById(R.id.select_launcher).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (onSelectListener == null) {
            return;
        }
        if (v.getId() == R.id.select_home_screen) {
            onSelectListener.onHomeScreenSelected();
        } else {
            onSelectListener.onLauncherSelected();
        }
    }

    public interface OnSelectListener {
        void onHomeScreenSelected();

        void onLauncherSelected();
    }
}
