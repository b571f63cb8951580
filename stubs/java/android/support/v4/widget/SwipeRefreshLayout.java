// Stand-in for the Android support library's android.support.v4.widget.SwipeRefreshLayout: no
// registry reachable here serves the support library, so this is a small working replacement. It
// lays out like a FrameLayout around its content; while refreshing a ProgressBar spinner shows at
// its top centre. A pull down on the content (down, then up more than 128dp lower, the content
// scrolled to its top) while enabled and not refreshing starts a refresh.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
    // The real one moves its spinner half the finger's travel and refreshes past 64dp of it.
    private static final float PULL_DP = 128;

    private OnRefreshListener mListener;
    private ProgressBar mSpinner;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Shows or hides the spinner; does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (refreshing && mSpinner == null) {
            mSpinner = new ProgressBar(getContext());
            addView(mSpinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        }
        if (mSpinner != null) {
            mSpinner.setVisibility(refreshing ? VISIBLE : GONE);
        }
    }

    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mSpinner) {
                return child.canScrollVertically(-1);
            }
        }
        return false;
    }

    /**
     * Watches the gesture after the content has had it; a pull that may start keeps the gesture
     * coming here even when the content takes no touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The content gets every event, even during a pull; the real layout intercepts the gesture
        // once a pull starts.
        boolean handled = super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPulling = isEnabled() && !mRefreshing && !contentCanScrollUp();
                mDownY = ev.getY();
                return handled || mPulling;
            case MotionEvent.ACTION_UP:
                if (mPulling && ev.getY() - mDownY > PULL_DP * getResources().getDisplayMetrics().density) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                mPulling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                break;
        }
        return handled;
    }
}
