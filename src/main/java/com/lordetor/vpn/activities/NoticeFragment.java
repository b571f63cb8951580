/*
 * A collapsible notice banner whose confirm button opens PayActivity. show(true) animates the root
 * view's layout height from its current value to the natural height measured in initView plus
 * 15dp. show(false) animates it to 0, and each animation takes 400 ms. The two animators exclude
 * each other: starting one ends the other first, and a call is ignored while its own animator is
 * running. refresh only hides the banner, and does so once VpnApplication.mActiveTime is above
 * zero.
 */
package com.lordetor.vpn.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lordetor.vpn.R;
import com.lordetor.vpn.VpnApplication;

public class NoticeFragment extends Fragment implements View.OnClickListener {
    private View view;
    private TextView tv_notice;
    private Button btnConfirm;
    /**
     * Target height for the show animation, set once in initView.
     */
    private int mViewHeight = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notice, container, false);
        initView();
        return view;
    }

    private void initView() {
        tv_notice = (TextView) view.findViewById(R.id.tv_notice);

        btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

        // Measured once, when the view is inflated. For example, 120 px of content at density 2.0
        // gives 120 + 30 = 150 px.
        mViewHeight = getViewHeight(view) + dp2px(15f);
    }

    /**
     * The isShown argument is ignored. A positive mActiveTime hides the banner; otherwise nothing
     * changes.
     */
    public void refresh(boolean isShown) {
        if (VpnApplication.mActiveTime > 0) {
            show(false);
        }
    }

    private int getViewHeight(View v) {
        // With UNSPECIFIED in both directions, the measure reports the content's full natural
        // size, whatever the parent's size.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);

        int height = v.getMeasuredHeight();
        v.getMeasuredWidth();
        return height;
    }

    /**
     * Used as plain ValueAnimators with no target. Each frame's value is applied through an update
     * listener.
     */
    ValueAnimator animator_show = new ObjectAnimator();
    ValueAnimator animator_hide = new ObjectAnimator();

    public void show(boolean show) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (show) {
            if (!animator_show.isStarted()) {
                if (animator_hide.isStarted()) {
                    // Ending the hide animation jumps it to its final value before the show
                    // animation begins.
                    animator_hide.end();
                }
                animator_show.setIntValues(view.getHeight(), mViewHeight);
                animator_show.setDuration(400);
                // Clearing old listeners first keeps repeated calls from stacking several
                // listeners on one animator.
                animator_show.removeAllUpdateListeners();
                animator_show.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Each frame writes the same LayoutParams object and sets it again, so the
                        // view is laid out at the new height.
                        params.height = (Integer) valueAnimator.getAnimatedValue();
                        view.setLayoutParams(params);
                    }
                });
                animator_show.start();
            }
        } else {
            if (!animator_hide.isStarted()) {
                if (animator_show.isStarted()) {
                    animator_show.end();
                }
                // Collapses from whatever height the view has now, which may be partway through a
                // show.
                animator_hide.setIntValues(view.getHeight(), 0);
                animator_hide.setDuration(400);
                animator_hide.removeAllUpdateListeners();
                animator_hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        params.height = (Integer) valueAnimator.getAnimatedValue();
                        view.setLayoutParams(params);
                    }
                });
                animator_hide.start();
            }
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates the result, so 15dp at density
     * 2.0 gives 30 px.
     */
    private int dp2px(float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, VpnApplication.getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        // The "time" extra is the string "0" followed by the hour resource text.
        startActivity(new Intent(getActivity(), PayActivity.class).putExtra("time",0+getString(R.string.hour)));
    }
}
