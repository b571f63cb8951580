// Stand-in for the Android support library's android.support.v4.widget.DrawerLayout: no registry
// reachable here serves the support library, so this is a small working replacement. It lays out
// like a FrameLayout: the content fills it, and each child with layout_gravity start/end (left or
// right) is a drawer, GONE while closed and shown over the content at its side while open. There
// is no swipe or slide animation; opening and closing happen at once.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private final ArrayList<DrawerListener> mListeners = new ArrayList<>();

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    public abstract static class SimpleDrawerListener implements DrawerListener {
        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }
    }

    /** Replaces every listener with this one. */
    public void setDrawerListener(DrawerListener listener) {
        // The real one removes only the listener it set before and keeps those from
        // addDrawerListener.
        mListeners.clear();
        addDrawerListener(listener);
    }

    public void addDrawerListener(DrawerListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /** Gravity.LEFT or Gravity.RIGHT for a start/end/left/right gravity, else 0. */
    private int side(int gravity) {
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        int h = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return h == Gravity.LEFT || h == Gravity.RIGHT ? h : 0;
    }

    private int sideOf(View child) {
        return side(((LayoutParams) child.getLayoutParams()).gravity);
    }

    private boolean isDrawer(View child) {
        return sideOf(child) != 0;
    }

    private View findDrawer(int gravity) {
        int side = side(gravity);
        for (int i = 0; side != 0 && i < getChildCount(); i++) {
            if (sideOf(getChildAt(i)) == side) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private View drawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        return drawer;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            child.setVisibility(GONE);
        }
    }

    public void openDrawer(int gravity) {
        View drawer = drawer(gravity);
        if (drawer.getVisibility() != VISIBLE) {
            drawer.setVisibility(VISIBLE);
            for (DrawerListener l : new ArrayList<>(mListeners)) {
                l.onDrawerOpened(drawer);
            }
        }
    }

    public void closeDrawer(int gravity) {
        close(drawer(gravity));
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) {
                close(getChildAt(i));
            }
        }
    }

    private void close(View drawer) {
        if (drawer.getVisibility() == VISIBLE) {
            drawer.setVisibility(GONE);
            for (DrawerListener l : new ArrayList<>(mListeners)) {
                l.onDrawerClosed(drawer);
            }
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    /** Locking closed closes the drawer; openDrawer still opens it, as in the real one. */
    public void setDrawerLockMode(int lockMode, int edgeGravity) {
        View drawer = findDrawer(edgeGravity);
        // Other modes are ignored here; the real LOCK_MODE_LOCKED_OPEN (2) opens the drawer.
        if (lockMode == LOCK_MODE_LOCKED_CLOSED && drawer != null) {
            close(drawer);
        }
    }

    /** True when a drawer is open and the touch is on none of the open drawers. */
    private boolean besideOpenDrawer(MotionEvent ev) {
        boolean open = false;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (isDrawer(c) && c.getVisibility() == VISIBLE) {
                open = true;
                if (ev.getX() >= c.getLeft() && ev.getX() < c.getRight()
                        && ev.getY() >= c.getTop() && ev.getY() < c.getBottom()) {
                    return false;
                }
            }
        }
        return open;
    }

    /** A touch on the content beside an open drawer is taken from the content. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return besideOpenDrawer(ev) || super.onInterceptTouchEvent(ev);
    }

    /** ...and closes the drawers when the finger lifts there. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && besideOpenDrawer(ev)) {
            closeDrawers();
        }
        return true;
    }
}
