// Stands in for the maker's amberutils library (not served by any registry): a button that pulses
// a ripple ring from its centre until stop() is called.
package com.renrafen.amberutils.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class RippleBtn extends AppCompatButton {

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator rippleAnimator = ValueAnimator.ofFloat(0f, 1f);

    public RippleBtn(Context context) {
        this(context, null);
    }

    public RippleBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripplePaint.setColor(Color.WHITE);
        rippleAnimator.setDuration(1200);
        rippleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        rippleAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    /**
     * Ends the ripple; the button stays as it is.
     */
    public void stop() {
        rippleAnimator.cancel();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rippleAnimator.isRunning()) {
            float fraction = (Float) rippleAnimator.getAnimatedValue();
            ripplePaint.setAlpha((int) (80 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f * fraction, ripplePaint);
        }
        super.onDraw(canvas);
    }
}
