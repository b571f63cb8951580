/*
 * Draws one anti-aliased filled circle whose diameter is the shorter side of the view, in the
 * colour set by setBkColor. startSpring animates only the view's scale, not what onDraw paints.
 */
package com.lordetor.vpn.widgets;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * A filled circle in the colour of setBkColor, centred in the view; startSpring makes it spring
 * back from a smaller size.
 */
public class CircleView extends View {
    private Paint mPaint;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    public void setBkColor(int color) {
        mPaint.setColor(color);
        // invalidate schedules onDraw again so the new colour shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 200x120 view the centre is (100, 60) and the radius 60, so the circle touches the
        // top and bottom edges.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
    }

    public void startSpring() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1f));
        animator.setDuration(500);
        // A tension of 3 makes the scale shoot past 1 before it settles back at 1, which gives the
        // spring.
        animator.setInterpolator(new OvershootInterpolator(3f));
        animator.start();
    }
}
