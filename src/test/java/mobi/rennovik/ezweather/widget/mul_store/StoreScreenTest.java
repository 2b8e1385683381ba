package mobi.rennovik.ezweather.widget.mul_store;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.renrafen.amberstore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import mobi.rennovik.ezweather.lwp.commonlib.activity.LwpStoreActivity;

import static mobi.rennovik.ezweather.widget.mul_store.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreScreenTest {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Test
    public void firstOpenPlaysTheGuideThenOpensTheChooser() throws Exception {
        final LwpStoreActivity activity = Robolectric.buildActivity(LwpStoreActivity.class).setup().get();
        assertEquals(activity.getString(R.string.app_name_lwp), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.first_lottie_view).getVisibility());
        final ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(LwpStoreActivity.SET_WALL_PAPER_SUCCESS_CODE, chooser.requestCode);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_open_loading_layout).getVisibility());
    }

    @Test
    public void secondOpenAsksForACommentOnTheFirstBackPress() throws Exception {
        Robolectric.buildActivity(LwpStoreActivity.class).setup().pause().stop().destroy();
        final LwpStoreActivity activity = Robolectric.buildActivity(LwpStoreActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.ll_open_loading_layout).getVisibility() == View.GONE);
        activity.onBackPressed();
        Dialog comment = ShadowDialog.getLatestDialog();
        assertNotNull(comment);
        assertTrue(comment.isShowing());
        assertFalse(activity.isFinishing());
        comment.dismiss();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
