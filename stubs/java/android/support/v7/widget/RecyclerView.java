// Stand-in for the Android support library's android.support.v7.widget.RecyclerView: no registry
// reachable here serves the support library, so this is a small working replacement: a vertical
// ScrollView holding every row of its adapter in a LinearLayout (no recycling, no item types).
// Rows are created with this view as parent and bound through the 3-argument bind with an empty
// payload list; notifyDataSetChanged binds every row again (reusing its holder) and adds or
// removes rows to match the item count.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerView extends ScrollView {
    private final LinearLayout mRows;
    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private Adapter mAdapter;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        /**
         * Rebinds every row at once, inside this call; the real one only requests a layout and
         * binds later.
         */
        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.layoutRows();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }
    }

    /** Only a type here: every list is vertical. */
    public abstract static class LayoutManager {
    }

    /**
     * A null manager is accepted and rows still show; the real one lays out nothing without one.
     */
    public void setLayoutManager(LayoutManager layout) {
    }

    /** Every row is laid out anyway, so the hint changes nothing. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        mAdapter = adapter;
        mHolders.clear();
        mRows.removeAllViews();
        if (adapter != null) {
            adapter.mRecyclerView = this;
            layoutRows();
        }
    }

    @SuppressWarnings("unchecked")
    void layoutRows() {
        int count = mAdapter.getItemCount();
        while (mHolders.size() > count) {
            mRows.removeView(mHolders.remove(mHolders.size() - 1).itemView);
        }
        for (int i = 0; i < count; i++) {
            ViewHolder holder;
            if (i < mHolders.size()) {
                holder = mHolders.get(i);
            } else {
                holder = mAdapter.onCreateViewHolder(this, 0);
                mHolders.add(holder);
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                // As the real one gives a row inflated without a parent: wrap_content both ways.
                mRows.addView(holder.itemView, lp != null ? lp
                        : new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            holder.mPosition = i;
            mAdapter.onBindViewHolder(holder, i, Collections.emptyList());
        }
    }
}
