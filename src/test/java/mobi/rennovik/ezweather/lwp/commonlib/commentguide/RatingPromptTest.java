/*
 * Drives the rating prompt from start to end under Robolectric. CommentUtils shows a RatingDialog,
 * picking a star replaces it with a CommentDialog, and the comment dialog's OK button starts
 * either a store page or a feedback mail. State lives in LwpPreference (last show time, show
 * count, comment status), so the second test sets that time by hand to get past the two-day gate,
 * and its steps depend on their order. ShadowDialog.getLatestDialog shows whether a call opened a
 * new dialog: an unchanged result means the prompt was held back.
 */
package mobi.rennovik.ezweather.lwp.commonlib.commentguide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.renrafen.amberutils.LwpPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Locale;

import mobi.rennovik.ezweather.lwp.commonlib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    private Activity activity;

    @Before
    public void setUp() {
        // The country gate and the country line in the feedback mail both read the default locale,
        // so it is pinned to US before each test.
        Locale.setDefault(Locale.US);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Picks the n-th star in the shown RatingDialog and returns the dialog that follows. */
    private Dialog pickStars(int stars) {
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog);
        RatingView bar = rating.findViewById(R.id.dialog_rating_rating_bar);
        // Stars are zero-based children of the RatingView, so five stars clicks child 4 and two
        // stars clicks child 1.
        bar.getChildAt(stars - 1).performClick();
        assertFalse(rating.isShowing());
        Dialog comment = ShadowDialog.getLatestDialog();
        assertTrue(comment instanceof CommentDialog && comment.isShowing());
        return comment;
    }

    @Test
    public void fiveStarsOpenStorePage_twoStarsOpenFeedbackMail() {
        CommentUtils.showCommentDialog(activity, "apply");
        Dialog comment = pickStars(5);
        String ab = ((TextView) comment.findViewById(R.id.tvAB)).getText().toString();
        // Five stars shows one of two texts, so either is accepted.
        assertTrue(Arrays.asList(activity.getString(R.string.five_A_text), activity.getString(R.string.five_B_text)).contains(ab));
        comment.findViewById(R.id.tv_ok).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString().contains(activity.getPackageName()));
        assertFalse(comment.isShowing());
        // Opening the store page records the comment status; the gates test shows that this status
        // stops later automatic prompts.
        assertTrue(new LwpPreference(activity).getCommentStatus());

        // showSettingRating opens the prompt even though the comment status is already true at
        // this point.
        CommentUtils.showSettingRating(activity);
        comment = pickStars(2);
        assertEquals(activity.getString(R.string.low_five_text),
                ((TextView) comment.findViewById(R.id.tvAB)).getText().toString());
        comment.findViewById(R.id.tv_ok).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body must hold one label-plus-value line each for the app name, the device
        // model and the country, where the country is the US display name from the pinned locale.
        assertTrue(body, body.contains(activity.getString(R.string.feedback_app_name) + activity.getString(mobi.rennovik.weather.R.string.app_name)));
        assertTrue(body, body.contains(activity.getString(R.string.feedback_app_model) + android.os.Build.MODEL));
        assertTrue(body, body.contains(activity.getString(R.string.feedback_app_country) + Locale.US.getDisplayCountry()));
    }

    @Test
    public void gates_twoDaysCountryAndNever() {
        LwpPreference pref = new LwpPreference(activity);
        CommentUtils.showCommentDialog(activity, "apply");
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof RatingDialog);
        first.findViewById(R.id.tv_later).performClick();

        // Within two days: no new prompt; after two days: prompt again.
        CommentUtils.showCommentDialog(activity, "apply");
        assertSame(first, ShadowDialog.getLatestDialog());
        // Moves the last show back by exactly two days (2 * 24 * 60 * 60 * 1000 = 172,800,000 ms),
        // which is enough for the prompt to show again.
        pref.saveLastDialogShow(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        CommentUtils.showCommentDialog(activity, "apply");
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        // The count includes the first prompt, so two shows give 2.
        assertEquals(2, pref.getDialogShowCount());

        // A listed country blocks the prompt even after two days.
        pref.saveLastDialogShow(1);
        Locale.setDefault(new Locale("pt", "BR"));
        CommentUtils.showCommentDialog(activity, "apply");
        assertSame(second, ShadowDialog.getLatestDialog());
        // Restored before the next step, so that the never check cannot be blocked by the country
        // instead.
        Locale.setDefault(Locale.US);

        // "Never" stops all later automatic prompts.
        second.findViewById(R.id.tv_never).performClick();
        assertTrue(pref.getCommentStatus());
        CommentUtils.showCommentDialog(activity, "apply");
        assertSame(second, ShadowDialog.getLatestDialog());
    }
}
