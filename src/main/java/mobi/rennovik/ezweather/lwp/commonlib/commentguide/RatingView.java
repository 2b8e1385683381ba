/*
 * The constructor builds five equal-width star ImageViews, each tagged with its 1-based position.
 * onClick reads the tag of the tapped star to repaint the row, then notifies the listener if one
 * is set.
 */
package mobi.rennovik.ezweather.lwp.commonlib.commentguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mobi.rennovik.ezweather.lwp.commonlib.R;

/**
 * A row of five stars. Tapping the n-th star lights stars 1..n and reports n to the listener.
 */
public class RatingView extends LinearLayout implements View.OnClickListener {

    private static final int STAR_COUNT = 5;

    private OnRatingListener onRatingListener;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 1; i <= STAR_COUNT; i++) {
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.rating_star_off);
            star.setContentDescription(String.valueOf(i));
            // The tag is the boxed Integer that onClick casts back; it holds the star's number,
            // not its child index.
            star.setTag(i);
            star.setOnClickListener(this);
            // A width of 0 with weight 1 splits the row's width equally among the stars.
            addView(star, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnRatingListener(OnRatingListener onRatingListener) {
        this.onRatingListener = onRatingListener;
    }

    @Override
    public void onClick(View v) {
        int stars = (Integer) v.getTag();
        // Child i is star i+1, so i < stars lights the first stars children; tapping star 3 lights
        // children 0 to 2 and dims 3 and 4.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < stars ? R.drawable.rating_star_on : R.drawable.rating_star_off);
        }
        // The row is repainted even when no listener is set.
        if (onRatingListener != null) {
            onRatingListener.onRating(stars);
        }
    }

    public interface OnRatingListener {
        void onRating(int stars);
    }
}
