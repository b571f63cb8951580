// Stand-in for the Android support library's android.support.v7.widget.LinearLayoutManager: no
// registry reachable here serves the support library; the RecyclerView stand-in always lays its
// rows out in one vertical list, which is what this manager asks for.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
