/*
 * The activity adds an InstalledLwpFragment. The fragment shows labels of the apps
 * Utils.getInstalledLwpApps returns and keeps their package names in a parallel list in the same
 * order. A click stores the picked package and posts a ChooseWallpaperEvent carrying the fragment
 * and that package. When a result with SET_WALL_PAPER_SUCCESS_CODE reaches the fragment and
 * Utils.isWallpaperUsed confirms the picked package, ApplySuccessActivityForAd starts. It carries
 * fromType and, if this activity was launched with one, videoName.
 */
package mobi.rennovik.ezweather.widget.mul_store.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.event.ChooseWallpaperEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import mobi.rennovik.ezweather.lwp.commonlib.activity.LwpStoreActivity;
import mobi.rennovik.ezweather.widget.mul_store.utils.Utils;

/**
 * The maker's live wallpapers installed on this device. Tapping one asks, through
 * ChooseWallpaperEvent, for the system chooser of that wallpaper; once it is in use, the success
 * screen follows.
 */
public class DownloadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.download_fragment_container, new InstalledLwpFragment()).commit();
        }
    }

    public static class InstalledLwpFragment extends ListFragment {
        /**
         * Filled in the same order as the adapter's labels, so one list position indexes both.
         */
        private final List<String> packageNames = new ArrayList<>();
        /**
         * Set only by onListItemClick; onActivityResult checks the wallpaper in use against it.
         */
        private String pickedPackageName;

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
            pickedPackageName = packageNames.get(position);
            EventBus.getDefault().post(new ChooseWallpaperEvent(this, pickedPackageName));
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // resultCode is not checked; success is judged only by whether the picked package's
            // wallpaper is now in use.
            if (requestCode == LwpStoreActivity.SET_WALL_PAPER_SUCCESS_CODE
                    && Utils.isWallpaperUsed(getActivity(), pickedPackageName)) {
                Intent adIntent = new Intent(getActivity(), ApplySuccessActivityForAd.class);
                // Read from the activity's launch intent, not from data; the extra is forwarded
                // only when it is non-empty.
                String videoName = getActivity().getIntent().getStringExtra("videoName");
                if (!TextUtils.isEmpty(videoName)) {
                    adIntent.putExtra("videoName", videoName);
                }
                adIntent.putExtra("fromType", ApplySuccessActivityForAd.TYPE_FROM_DOWNLOAD);
                startActivity(adIntent);
            }
        }
    }
}
