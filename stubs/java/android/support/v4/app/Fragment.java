// Stand-in for the Android support library's android.support.v4.app.Fragment: no registry reachable
// here serves the support library, so this is a small working replacement with the members the app
// and Glide 3.7.0 call. Like the real one it is not an android.app.Fragment; a FragmentActivity's
// FragmentManager attaches it and moves it through the host's lifecycle.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0, CREATED = 1, STARTED = 2, RESUMED = 3;

    int mState = INITIALIZING;
    int mFragmentId;
    String mTag;
    FragmentActivity mActivity;
    Fragment mParentFragment;
    FragmentManager mChildFragmentManager;

    public Fragment() {
    }

    /** The host activity; null before onAttach and after onDetach. */
    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public final Resources getResources() {
        // When detached this throws NullPointerException; the real Fragment throws
        // IllegalStateException.
        return mActivity.getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final Fragment getParentFragment() {
        return mParentFragment;
    }

    /** Manager of the fragments added to this one; they follow this fragment's state. */
    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(mActivity, this, mState);
        }
        return mChildFragmentManager;
    }

    public void startActivity(Intent intent) {
        mActivity.startActivity(intent);
    }

    /** The result comes back to this fragment's onActivityResult with the same request code. */
    public void startActivityForResult(Intent intent, int requestCode) {
        mActivity.startActivityFromFragment(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onAttach(Context context) {
        if (mActivity != null) {
            onAttach((Activity) mActivity);
        }
    }

    @Deprecated
    public void onAttach(Activity activity) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onLowMemory() {
    }

    /** Steps this fragment (children first on the way down, after it on the way up) to state. */
    void moveTo(int state) {
        if (mChildFragmentManager != null && state < mState) {
            mChildFragmentManager.dispatch(state);
        }
        if (mState < STARTED && state >= STARTED) {
            mState = STARTED;
            onStart();
        }
        if (mState < RESUMED && state >= RESUMED) {
            mState = RESUMED;
            onResume();
        }
        // Leaving RESUMED calls no onPause here, unlike the real Fragment.
        if (mState == RESUMED && state < RESUMED) {
            mState = STARTED;
        }
        if (mState == STARTED && state < STARTED) {
            mState = CREATED;
            onStop();
        }
        if (mState == CREATED && state == INITIALIZING) {
            mState = INITIALIZING;
            onDestroy();
            onDetach();
            mActivity = null;
            mParentFragment = null;
        }
        if (mChildFragmentManager != null && state > INITIALIZING) {
            mChildFragmentManager.dispatch(state);
        }
    }

    void performLowMemory() {
        onLowMemory();
        if (mChildFragmentManager != null) {
            mChildFragmentManager.dispatchLowMemory();
        }
    }
}
