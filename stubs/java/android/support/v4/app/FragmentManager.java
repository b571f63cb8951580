// Stand-in for the Android support library's android.support.v4.app.FragmentManager: no registry
// reachable here serves the support library, so this is a small working replacement. It holds the
// fragments of an activity (or of a parent fragment) and keeps each at the host's state.
package android.support.v4.app;

import android.content.Context;

import java.util.ArrayList;

public class FragmentManager {
    final FragmentActivity mActivity;
    final Fragment mParent;
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    int mState;

    FragmentManager(FragmentActivity activity, Fragment parent, int state) {
        mActivity = activity;
        mParent = parent;
        mState = state;
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mFragmentId == id) {
                return mAdded.get(i);
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(mAdded.get(i).mTag)) {
                return mAdded.get(i);
            }
        }
        return null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** Adds and attaches the fragment (onAttach); the caller then brings it to mState. */
    void attach(Fragment f, String tag, int id) {
        mAdded.add(f);
        f.mTag = tag;
        f.mFragmentId = id;
        f.mParentFragment = mParent;
        f.mActivity = mActivity;
        // Goes to CREATED without any onCreate call, which the real manager makes after onAttach.
        f.mState = Fragment.CREATED;
        f.onAttach((Context) mActivity);
    }

    void dispatch(int state) {
        mState = state;
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.moveTo(state);
        }
        if (state == Fragment.INITIALIZING) {
            mAdded.clear();
        }
    }

    void dispatchLowMemory() {
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.performLowMemory();
        }
    }
}
