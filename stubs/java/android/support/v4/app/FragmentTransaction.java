// Stand-in for the Android support library's android.support.v4.app.FragmentTransaction: no
// registry reachable here serves the support library, so this is a small working replacement.
// A commit adds its fragments at once and brings each to the host's current state.
package android.support.v4.app;

import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentTransaction {
    private final FragmentManager mManager;
    private final Map<Fragment, String> mAdds = new LinkedHashMap<>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    /** A fragment without a view (as Glide adds), found again by its tag. */
    public FragmentTransaction add(Fragment fragment, String tag) {
        mAdds.put(fragment, tag);
        return this;
    }

    public int commitAllowingStateLoss() {
        for (Map.Entry<Fragment, String> e : mAdds.entrySet()) {
            // Real commits run later on the main thread, not within this call.
            mManager.attach(e.getKey(), e.getValue(), 0);
            e.getKey().moveTo(mManager.mState);
        }
        mAdds.clear();
        return -1;
    }
}
