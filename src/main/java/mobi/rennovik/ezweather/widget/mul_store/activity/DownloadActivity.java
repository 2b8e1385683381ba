package mobi.rennovik.ezweather.widget.mul_store.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.event.ChooseWallpaperEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import mobi.rennovik.ezweather.widget.mul_store.utils.Utils;

/**
 * The maker's live wallpapers installed on this device. Tapping one asks, through
 * ChooseWallpaperEvent, for the system chooser of that wallpaper.
 */
public class DownloadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.download_fragment_container, new InstalledLwpFragment()).commit();
        }
    }

    public static class InstalledLwpFragment extends ListFragment {
        private final List<String> packageNames = new ArrayList<>();

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            PackageManager packageManager = getActivity().getPackageManager();
            List<String> labels = new ArrayList<>();
            for (ApplicationInfo info : Utils.getInstalledLwpApps(getActivity())) {
                packageNames.add(info.packageName);
                labels.add(String.valueOf(info.loadLabel(packageManager)));
            }
            setListAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_download_lwp, labels));
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            EventBus.getDefault().post(new ChooseWallpaperEvent(this, packageNames.get(position)));
        }
    }
}
