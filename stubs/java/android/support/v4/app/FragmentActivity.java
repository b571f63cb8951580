// Stand-in for the Android support library's android.support.v4.app.FragmentActivity: no registry
// reachable here serves the support library, so this is a small working replacement. It creates
// the support fragments named by <fragment> tags of its layouts, moves its fragments through its
// own lifecycle and hands a fragment's activity result back to that fragment.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.View;

public class FragmentActivity extends Activity {
    // Sorted, as obtainStyledAttributes needs.
    private static final int[] FRAGMENT_ATTRS = {android.R.attr.name, android.R.attr.id, android.R.attr.tag};

    private final FragmentManager mFragments = new FragmentManager(this, null, Fragment.CREATED);
    private final SparseArray<Fragment> mRequests = new SparseArray<>();
    private int mLastRequest;

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    /**
     * A <fragment android:name|class android:id android:tag> tag: the fragment is created, attached
     * and asked for its view (null container), which takes the tag's id and goes into the layout.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) {
            return super.onCreateView(parent, name, context, attrs);
        }
        TypedArray a = context.obtainStyledAttributes(attrs, FRAGMENT_ATTRS);
        String fname = attrs.getAttributeValue(null, "class");
        if (fname == null) {
            fname = a.getString(0);
        }
        int id = a.getResourceId(1, View.NO_ID);
        String tag = a.getString(2);
        a.recycle();
        Fragment fragment;
        try {
            fragment = (Fragment) Class.forName(fname).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new InflateException(attrs.getPositionDescription() + ": cannot create fragment " + fname, e);
        }
        mFragments.attach(fragment, tag, id);
        View view = fragment.onCreateView(getLayoutInflater(), null, null);
        if (view == null) {
            throw new IllegalStateException("Fragment " + fname + " did not create a view.");
        }
        if (id != View.NO_ID) {
            view.setId(id);
        }
        fragment.moveTo(mFragments.mState);
        return view;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.dispatch(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.dispatch(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.dispatch(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.dispatch(Fragment.CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatch(Fragment.INITIALIZING);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mFragments.dispatchLowMemory();
    }

    /** The request code carries the fragment's request index in its upper 16 bits. */
    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
            return;
        }
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
        mLastRequest = mLastRequest % 0x7fff + 1;
        mRequests.put(mLastRequest, fragment);
        startActivityForResult(intent, (mLastRequest << 16) + requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode >> 16;
        Fragment fragment = index > 0 ? mRequests.get(index) : null;
        // An unknown index falls through to the activity here; the real FragmentActivity logs and
        // drops such a result.
        if (fragment == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        mRequests.remove(index);
        fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
    }
}
