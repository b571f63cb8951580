/*
 * Draws three translucent, overlapping wave bands that hang from the top edge, and animates them
 * by state. setState maps each State to calls on three ObjectAnimators, which drive the view
 * through the setters setShift_ratio, setAmplitude_ratio and setColor, setColor_1 and setColor_2;
 * each setter stores a value and onDraw rebuilds the paths from it. START grows the waves and
 * loops their sideways motion, KEEP slows that motion, and PREPARE and ERROR flatten the waves and
 * then stop them. Colour rows come from resource arrays and fade with an ARGB evaluator.
 */
package com.lordetor.vpn.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.lordetor.vpn.R;

public class WavesView extends View {
    private Path mPath;
    private Paint mPaint;
    /**
     * Quarter of a wavelength in px for the back band, set in onSizeChanged; the other two bands
     * use stretched copies.
     */
    private float qtr_length;
    private float qtr_length_1;
    private float qtr_length_2;
    /**
     * Number of back-band wavelengths that fit across the view width.
     */
    private float count = 1.5f;
    /**
     * Control-point depth in px for the back band; a quadratic crest reaches half of it, so at
     * full ratio the curve swings 40 px to each side of its baseline.
     */
    private float amplitude = 80;
    private int color;
    private int color_1;
    private int color_2;
    /**
     * Rows are palettes picked by setNewColor and columns are the three bands; each resource array
     * must hold at least three colours because the constructor reads indices 0 to 2.
     */
    private int[][] colors = new int[3][3];
    ObjectAnimator shift_ratioAnimator;
    ObjectAnimator amplitude_ratioAnimator;
    ObjectAnimator color_ratioAnimator;
    private int color_index = 0;
    private int new_color_index;
    private float amplitude_1 = amplitude / 14 * 16;
    private float amplitude_2 = amplitude / 14 * 10;
    /**
     * Both ratios are written by the animators: shift_ratio runs from 1 to 0 to slide the waves
     * one wavelength, and amplitude_ratio scales wave height from 0 (flat) up to 1.
     */
    private float shift_ratio = 0f;
    private float amplitude_ratio = 0f;
    private long shift_duration = 1500;
    private long amplitude_duration = 3000;
    private State state = State.PREPARE;

    public enum State {
        PREPARE,
        START,
        KEEP,
        ERROR
    }

    public WavesView(Context context) {
        this(context, null);
    }

    public WavesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        colors[0] = getResources().getIntArray(R.array.wave_0_color);
        colors[1] = getResources().getIntArray(R.array.wave_1_color);
        colors[2] = getResources().getIntArray(R.array.wave_2_color);
        color = colors[color_index][0];
        color_1 = colors[color_index][1];
        color_2 = colors[color_index][2];

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        mPath = new Path();

        shift_ratioAnimator = ObjectAnimator.ofFloat(this, "shift_ratio", 1, 0);
        // Base sweep of 1500 * 0.8 / 2 = 600 ms per wavelength.
        shift_ratioAnimator.setDuration((long) (shift_duration * 0.8 / 2));
        shift_ratioAnimator.setInterpolator(new LinearInterpolator());

        amplitude_ratioAnimator = ObjectAnimator.ofFloat(this, "amplitude_ratio", 0);
        amplitude_ratioAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        amplitude_ratioAnimator.setDuration(amplitude_duration);
        amplitude_ratioAnimator.setInterpolator(new DecelerateInterpolator());

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setState(State state) {
        // Repeating the current state does nothing, so animations in progress are not restarted.
        if (this.state != state) {
            this.state = state;
            switch (state) {
                case PREPARE:
                    end();
                    setNewColor(0);
                    break;
                case START:
                    start();
                    setNewColor(1);
                    break;
                case KEEP:
                    keep();
                    break;
                case ERROR:
                    end();
                    setNewColor(2);
                    break;
            }
        }
    }

    private void start() {
        // Listeners are removed before cancel because cancel also delivers onAnimationEnd, which
        // would otherwise launch the old follow-up loops.
        shift_ratioAnimator.removeAllListeners();
        amplitude_ratioAnimator.removeAllListeners();
        amplitude_ratioAnimator.cancel();
        shift_ratioAnimator.cancel();

        // The sweep resumes from the current offset and is shortened in proportion to the current
        // amplitude; at amplitude 0.5 it takes 300 ms to reach 0, and then the listener replaces
        // the field with an endless 600 ms sweep.
        shift_ratioAnimator.setFloatValues((float) shift_ratioAnimator.getAnimatedValue(), 0);
        shift_ratioAnimator.setDuration((long) ((shift_duration * 0.8 / 2) * (float) amplitude_ratioAnimator.getAnimatedValue()));
        shift_ratioAnimator.setRepeatCount(0);
        shift_ratioAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shift_ratioAnimator = ObjectAnimator.ofFloat(WavesView.this, "shift_ratio", 1, 0);
                shift_ratioAnimator.setDuration((long) (shift_duration * 0.8 / 2));
                shift_ratioAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                shift_ratioAnimator.setInterpolator(new LinearInterpolator());
                shift_ratioAnimator.start();
            }
        });
        shift_ratioAnimator.start();

        amplitude_ratioAnimator.setFloatValues((float) amplitude_ratioAnimator.getAnimatedValue(), 1);
        // Growth time is a quarter of the remaining distance times 3000 ms; from 0.2 that is 0.8 *
        // 3000 / 4 = 600 ms.
        amplitude_ratioAnimator.setDuration(((long) ((1 - (float) amplitude_ratioAnimator.getAnimatedValue()) * amplitude_duration)) / 4);
        amplitude_ratioAnimator.setRepeatCount(0);
        amplitude_ratioAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After reaching full height the amplitude breathes between 1 and 0.8 forever.
                amplitude_ratioAnimator = ObjectAnimator.ofFloat(WavesView.this, "amplitude_ratio", 1, 0.8f);
                amplitude_ratioAnimator.setDuration(amplitude_duration);
                amplitude_ratioAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                amplitude_ratioAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                amplitude_ratioAnimator.setInterpolator(new DecelerateInterpolator());
                amplitude_ratioAnimator.start();
            }
        });
        amplitude_ratioAnimator.start();
    }

    /**
     * Changes only the sweep: it finishes the current pass as start() does, then loops at the full
     * 1500 ms, which is slower than the 600 ms loop of START; the amplitude animation is left
     * running.
     */
    private void keep() {
        shift_ratioAnimator.removeAllListeners();
        shift_ratioAnimator.cancel();

        shift_ratioAnimator.setFloatValues((float) shift_ratioAnimator.getAnimatedValue(), 0);
        shift_ratioAnimator.setDuration((long) ((shift_duration * 0.8 / 2) * (float) amplitude_ratioAnimator.getAnimatedValue()));
        shift_ratioAnimator.setRepeatCount(0);
        shift_ratioAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shift_ratioAnimator = ObjectAnimator.ofFloat(WavesView.this, "shift_ratio", 1, 0);
                shift_ratioAnimator.setDuration(shift_duration);
                shift_ratioAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                shift_ratioAnimator.setInterpolator(new LinearInterpolator());
                shift_ratioAnimator.start();
            }
        });
        shift_ratioAnimator.start();
    }

    private void end() {
        amplitude_ratioAnimator.removeAllListeners();
        amplitude_ratioAnimator.cancel();

        amplitude_ratioAnimator.setFloatValues((float) amplitude_ratioAnimator.getAnimatedValue(), 0);
        // Falling time is a quarter of the current height times 3000 ms, so 0.8 gives 600 ms; the
        // listener stops the sweep once the waves are flat, so sideways motion ends only after the
        // height reaches 0.
        amplitude_ratioAnimator.setDuration(((long) ((float) amplitude_ratioAnimator.getAnimatedValue() * amplitude_duration)) / 4);
        amplitude_ratioAnimator.setRepeatCount(0);
        amplitude_ratioAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shift_ratioAnimator.end();
            }
        });
        amplitude_ratioAnimator.start();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With count 1.5, a width of 1080 px gives a quarter wavelength of 180 px; the other bands
        // stretch it by 200/145 and 186/145, to about 248.3 and 230.9 px, so the three bands drift
        // out of phase.
        qtr_length = getWidth() / (count * 4);
        qtr_length_1 = qtr_length / 145 * 200;
        qtr_length_2 = qtr_length / 145 * 186;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int i;

        mPath.reset();
        mPaint.setColor(color);
        // Each band starts between one and two wavelengths left of the origin, so as shift_ratio
        // falls from 1 to 0 the wave moves right by exactly one wavelength, and the looping sweep
        // shows no jump.
        mPath.lineTo(-(qtr_length * 4) * (shift_ratio + 1), 0);
        // All three bands share one baseline, amplitude_1 (about 91.4 px) above the bottom edge.
        mPath.rLineTo(0, getHeight() - amplitude_1);
        // count + 2 = 3.5 lets i run from 0 to 3, which gives four wavelengths; even from the
        // leftmost start of minus two wavelengths, the curve ends two wavelengths right of the
        // origin, beyond the 1.5 that span the view.
        for (i = 0; i < count + 2; i++) {
            mPath.rQuadTo(qtr_length, amplitude * amplitude_ratio, qtr_length * 2, 0);
            mPath.rQuadTo(qtr_length, -amplitude * amplitude_ratio, qtr_length * 2, 0);
        }
        // Returning along the top edge and closing the path fills the area between the top of the
        // view and the wave.
        mPath.lineTo(getWidth(), 0);
        mPath.close();
        // setColor takes the colour's own alpha, so the alpha is set afterwards: 76, 102 and 178
        // of 255 give about 30%, 40% and 70% opacity.
        mPaint.setAlpha(76);
        canvas.drawPath(mPath, mPaint);

        mPath.reset();
        mPaint.setColor(color_1);
        mPath.lineTo(-(qtr_length_1 * 4) * (shift_ratio + 1), 0);
        mPath.rLineTo(0, getHeight() - amplitude_1);
        for (i = 0; i < count + 2; i++) {
            mPath.rQuadTo(qtr_length_1, amplitude_1 * amplitude_ratio, qtr_length_1 * 2, 0);
            mPath.rQuadTo(qtr_length_1, -amplitude_1 * amplitude_ratio, qtr_length_1 * 2, 0);
        }
        mPath.lineTo(getWidth(), 0);
        mPath.close();
        // The middle and front bands are pushed right by 0.5 and 1.8 back-band quarters so their
        // crests do not line up.
        mPath.offset((int) (qtr_length * 0.5), 0);
        mPaint.setAlpha(102);
        canvas.drawPath(mPath, mPaint);

        mPath.reset();
        mPaint.setColor(color_2);
        mPath.lineTo(-(qtr_length_2 * 4) * (shift_ratio + 1), 0);
        mPath.rLineTo(0, getHeight() - amplitude_1);
        for (i = 0; i < count + 2; i++) {
            mPath.rQuadTo(qtr_length_2, amplitude_2 * amplitude_ratio, qtr_length_2 * 2, 0);
            mPath.rQuadTo(qtr_length_2, -amplitude_2 * amplitude_ratio, qtr_length_2 * 2, 0);
        }
        mPath.lineTo(getWidth(), 0);
        mPath.close();
        mPath.offset((int) (qtr_length * 1.8), 0);
        mPaint.setAlpha(178);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Called by ObjectAnimator through the property name shift_ratio, so renaming the setter
     * breaks the animation; each call invalidates to trigger onDraw.
     */
    public void setShift_ratio(float shift_ratio) {
        this.shift_ratio = shift_ratio;
        invalidate();
    }

    public void setAmplitude_ratio(float amplitude_ratio) {
        this.amplitude_ratio = amplitude_ratio;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * color_1 and color_2 do not invalidate; they animate together with color, whose setter
     * triggers the redraw.
     */
    public void setColor_1(int color_1) {
        this.color_1 = color_1;
    }

    public void setColor_2(int color_2) {
        this.color_2 = color_2;
    }

    public void setNewColor(int color_index) {
        this.new_color_index = color_index;

        // Created once and reused; each call replaces its values and restarts it.
        if (color_ratioAnimator == null) {
            color_ratioAnimator = ObjectAnimator.ofPropertyValuesHolder(this);
            color_ratioAnimator.setDuration(1000);
            color_ratioAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }

        // Each fade starts from the current colours, so a fade interrupted by another state change
        // continues from the blended colour; the index is taken modulo 3, so 4 picks row 1, and it
        // must not be negative.
        PropertyValuesHolder color = PropertyValuesHolder.ofInt("color", this.color, colors[new_color_index % 3][0]);
        PropertyValuesHolder color_1 = PropertyValuesHolder.ofInt("color_1", this.color_1, colors[new_color_index % 3][1]);
        PropertyValuesHolder color_2 = PropertyValuesHolder.ofInt("color_2", this.color_2, colors[new_color_index % 3][2]);
        color.setEvaluator(new ArgbEvaluator());
        color_1.setEvaluator(new ArgbEvaluator());
        color_2.setEvaluator(new ArgbEvaluator());
        color_ratioAnimator.setValues(color, color_1, color_2);
        color_ratioAnimator.start();
    }
}
