/*
 * Swaps two panels and two buttons with a 300 ms slide-and-fade: the outgoing view slides left by
 * its own width while fading out, and the incoming view slides in from the right while fading in.
 * The isclicked flag records which button is currently shown and flips when the outgoing animation
 * ends, so consecutive calls alternate. Both buttons stay disabled until that end callback runs,
 * and the animation fields are cleared afterwards.
 */
package com.lordetor.vpn.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimaUtils {
    /**
     * False means firstButton is the visible one; the end listener inverts it after every finished
     * transition.
     */
    private boolean isclicked = false;

    private AlphaAnimation alphaAnimation1;

    private AlphaAnimation alphaAnimation2;

    private TranslateAnimation translateAnimation1;

    private TranslateAnimation translateAnimation2;

    private AnimationSet animationSet1;

    private AnimationSet animationSet2;

    /**
     * 动画：左出右入
     *
     * @param outView
     * @param inView
     */
    public void translationRight(final View outView, final View inView, final View firstButton, final View secondButton) {

        // Both views must be visible for the whole transition so that both draw while moving; the
        // end callback then hides outView.
        outView.setVisibility(View.VISIBLE);
        inView.setVisibility(View.VISIBLE);
        // Blocking both buttons stops a second call from starting while the fields still hold the
        // running animations.
        firstButton.setClickable(false);
        firstButton.setEnabled(false);
        secondButton.setClickable(false);
        secondButton.setEnabled(false);
        // Offsets use the measured width, so the views must already be laid out. With a width of
        // 1080 the out view moves from 0 to -1080 and the in view from 1080 to 0, while an
        // unmeasured width of 0 gives a fade with no slide.
        translateAnimation1 = new TranslateAnimation(0, -outView.getMeasuredWidth(), 0, 0);
        translateAnimation2 = new TranslateAnimation(outView.getMeasuredWidth(), 0, 0, 0);

        alphaAnimation1 = new AlphaAnimation(1, 0);
        alphaAnimation2 = new AlphaAnimation(0, 1);

        // Passing true makes the children share the set's interpolator, and setDuration on the set
        // applies 300 ms to both children.
        animationSet1 = new AnimationSet(true);
        animationSet1.addAnimation(translateAnimation1);
        animationSet1.addAnimation(alphaAnimation1);
        animationSet1.setDuration(300);

        animationSet1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                outView.setVisibility(View.GONE);
                inView.setVisibility(View.VISIBLE);
                if (!isclicked) {
                    firstButton.setVisibility(View.GONE);
                    secondButton.setVisibility(View.VISIBLE);
                } else {
                    secondButton.setVisibility(View.GONE);
                    firstButton.setVisibility(View.VISIBLE);
                }
                isclicked = isclicked ? false : true;
                firstButton.setClickable(true);
                firstButton.setEnabled(true);
                secondButton.setClickable(true);
                secondButton.setEnabled(true);
                // Releases the animation references only after the transition has completed.
                endAnim();
            }
        });
        outView.startAnimation(animationSet1);

        animationSet2 = new AnimationSet(true);
        animationSet2.addAnimation(translateAnimation2);
        animationSet2.addAnimation(alphaAnimation2);
        animationSet2.setDuration(300);
        inView.startAnimation(animationSet2);

        // The buttons reuse the panel animations. The button being hidden gets a slide set and the
        // other button only fades, and which is which depends on the button shown now.
        if (!isclicked) {
            firstButton.startAnimation(animationSet1);
            secondButton.startAnimation(alphaAnimation2);
        } else {
            firstButton.startAnimation(animationSet2);
            secondButton.startAnimation(alphaAnimation1);
        }
    }

    private void endAnim() {
        alphaAnimation1 = null;
        alphaAnimation2 = null;
        translateAnimation1 = null;
        translateAnimation2 = null;
        animationSet1 = null;
        animationSet2 = null;
    }
}
