package mobi.rennovik.ezweather.widget.mul_store;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.LockerPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import mobi.rennovik.ezweather.lwp.commonlib.activity.LwpStoreActivity;
import store.StoreServer;

import static mobi.rennovik.ezweather.widget.mul_store.StoreTestSupport.startServer;
import static mobi.rennovik.ezweather.widget.mul_store.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallpaper list of a later open (the first open holds the list back until its guide ends). */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StoreServer server;

    @Before
    public void laterOpen() {
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        new LockerPreferences(app).saveLwpOpenCount();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void pagesUntilNoMoreAndOpensTheTappedItemsStorePage() throws Exception {
        server = startServer();
        LwpStoreActivity activity = Robolectric.buildActivity(LwpStoreActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        // header + 20 wallpapers + loading row
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        list.scrollToPosition(21);
        waitFor(() -> list.getAdapter().getItemCount() == 27);
        list.scrollToPosition(26);
        waitFor(() -> list.findViewHolderForAdapterPosition(26) != null && app.getString(R.string.no_more).equals(
                ((TextView) list.findViewHolderForAdapterPosition(26).itemView.findViewById(R.id.text_loading)).getText().toString()));
        assertEquals(27, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("mobi.rennovik.lwp.aurora"));
    }

    @Test
    public void serverDownShowsTheErrorText() throws Exception {
        final LwpStoreActivity activity = Robolectric.buildActivity(LwpStoreActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.load_error_text).getVisibility() == View.VISIBLE);
    }

    @Test
    public void offlineShowsRetryWhichLoadsOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        LwpStoreActivity activity = Robolectric.buildActivity(LwpStoreActivity.class).setup().get();
        View offline = activity.findViewById(R.id.layout_net_work);
        assertEquals(View.VISIBLE, offline.getVisibility());
        activity.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.VISIBLE, offline.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        server = startServer();
        activity.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.GONE, offline.getVisibility());
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 22);
    }
}
