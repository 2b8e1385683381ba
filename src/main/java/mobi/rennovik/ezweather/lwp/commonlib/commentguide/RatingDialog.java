/*
 * First rating step, which shows a star bar and hands the chosen star count to CommentDialog for
 * the follow-up. The later button only closes the dialog. The never button also saves the comment
 * status, so CommentUtils stops showing the prompt automatically, though the settings path can
 * still open it.
 */
package mobi.rennovik.ezweather.lwp.commonlib.commentguide;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.renrafen.amberutils.LwpPreference;

import java.util.HashMap;

import mobi.rennovik.ezweather.lwp.commonlib.R;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

public class RatingDialog extends Dialog implements View.OnClickListener, RatingView.OnRatingListener{

    private Context context;
    private RatingView ratingBar;
    private LwpPreference lwpPreference;

    public RatingDialog(Context context) {
        super(context);
        this.context = context;
        lwpPreference = new LwpPreference(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);
        initView();
    }

    private void initView() {
        ratingBar = (RatingView) findViewById(R.id.dialog_rating_rating_bar);
        ratingBar.setOnRatingListener(this);
        findViewById(R.id.tv_later).setOnClickListener(this);
        findViewById(R.id.tv_never).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_later) {
            LwpStatistics.sendUmengAndFireBase(context, LwpStatistics.EVENT_RATE1_LATER_CLICK);
            dismiss();
        } else if (id == R.id.tv_never) {
            LwpStatistics.sendUmengAndFireBase(context, LwpStatistics.EVENT_RATE1_NEVER_CLICK);
            lwpPreference.saveCommentStatus(true);
            dismiss();
        }
    }

    @Override
    public void onRating(int stars) {
        // Closes itself before opening CommentDialog so the two dialogs are not stacked. The int
        // star count widens to CommentDialog's float rating, where only a value above 4 leads to
        // the store.
        dismiss();
        CommentDialog dialog = new CommentDialog(context, stars);
        dialog.show();
        HashMap<String, String> map = new HashMap<>();
        // The star count is sent as a string parameter, for example "3".
        map.put("rating", "" + stars);
        LwpStatistics.sendEvent(context, LwpStatistics.EVENT_RATING_STAR, map);
    }
}
