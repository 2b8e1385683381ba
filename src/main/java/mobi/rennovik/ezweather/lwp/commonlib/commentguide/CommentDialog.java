/*
 * Second rating step, which reacts to the star count chosen in the first dialog. Above four stars
 * it invites the user to the app's store page. Otherwise it offers an email feedback message
 * prefilled with device details. The rating sets both the message shown by initView and the action
 * of the OK button, and the stored user status picks between two high-rating messages. Pressing OK
 * records the comment status in LwpPreference, which stops CommentUtils from showing the prompt
 * automatically; the later button only logs the click and closes.
 */
package mobi.rennovik.ezweather.lwp.commonlib.commentguide;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrafen.amberutils.LwpPreference;
import com.renrafen.amberutils.ToolUtils;

import mobi.rennovik.ezweather.lwp.commonlib.R;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

public class CommentDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private LwpPreference lwpPreference;

    /**
     * Compared against 4 in both initView and onClick, so with whole stars only a rating of 5
     * takes the high path.
     */
    private float rating;
    private TextView tvAB;

    public CommentDialog(Context context, float rating) {
        super(context);
        this.context = context;
        lwpPreference = new LwpPreference(context);
        this.rating = rating;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating2);
        initView();
    }

    private void initView() {
        tvAB = (TextView) findViewById(R.id.tvAB);
        findViewById(R.id.tv_later).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);

        // If the stored status is neither A nor B, tvAB keeps whatever text the layout gives it.
        if (rating > 4) {
            String userStatus = lwpPreference.getUserStatus();
            if (userStatus.equals("A")) {
                tvAB.setText(context.getResources().getText(R.string.five_A_text));
            } else if (userStatus.equals("B")) {
                tvAB.setText(context.getResources().getText(R.string.five_B_text));
            }
        } else {
            tvAB.setText(context.getResources().getText(R.string.low_five_text));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_ok) {
            // Saved before either branch runs, so the prompt stays off even if opening the store
            // or the mail app fails.
            lwpPreference.saveCommentStatus(true);

            if (rating > 4) {
                ToolUtils.downloadAppByPackageName(context, context.getPackageName(), "comment", null);

                LwpStatistics.sendUmengAndFireBase(context, LwpStatistics.EVENT_RATE2_OK_CLICK);
                dismiss();
            } else {
                // If building or starting the intent throws, the exception is only printed and
                // dismiss is skipped, so this dialog stays open.
                try {
                    String toEmailName = "feedback@mail.example";
                    String emailSubject = ToolUtils.getApplicationName(context) + " "
                            + context.getResources().getString(R.string.locker_feedback);
                    StringBuilder sb = new StringBuilder();
                    setContent(R.string.feedback_app_name, ToolUtils.getApplicationName(context), sb);
                    setContent(R.string.feedback_app_version, ToolUtils.getVersionName(context), sb);
                    setContent(R.string.feedback_app_platform, ToolUtils.getSdkVersion(), sb);
                    setContent(R.string.feedback_app_model, ToolUtils.getSystemModel(), sb);
                    setContent(R.string.feedback_app_country, ToolUtils.getCountryName(), sb);

                    String emailBody = sb.toString();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmailName});
                    intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                    intent.putExtra(Intent.EXTRA_TEXT, emailBody);
                    // Marks the payload as an email message so that mail apps are offered to
                    // handle the send.
                    intent.setType("message/rfc822");
                    context.startActivity(intent);

                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.tv_later) {
            LwpStatistics.sendUmengAndFireBase(context, LwpStatistics.EVENT_RATE2_LATER_CLICK);
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // Every call to show logs a page view, after the dialog has been displayed.
        LwpStatistics.sendUmengAndFireBase(context, LwpStatistics.EVENT_RATE2_PV);
    }

    /**
     * Appends one body line: the localized label, then the value, then a newline, with no
     * separator added, so any colon or space must come from the string resource; for example, a
     * label "Model: " and a value "X1" give "Model: X1\n".
     */
    public void setContent(int strId, String content, StringBuilder sb) {
        sb.append(context.getResources().getString(strId) + content + "\n");
    }
}
