// Stand-in for the Android support library's android.support.v7.widget.Toolbar: no registry
// reachable here serves the support library, so this small replacement is the framework Toolbar
// showing its title through its own fields mTitleTextView and mTitleText, as the real one does
// (the app's CustomToolbar points them at its own title view by reflection).
package android.support.v7.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class Toolbar extends android.widget.Toolbar {
    private TextView mTitleTextView;
    private CharSequence mTitleText;

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The title view is created when the first non-empty title comes. */
    @Override
    public void setTitle(CharSequence title) {
        if (mTitleTextView == null && !TextUtils.isEmpty(title)) {
            mTitleTextView = new TextView(getContext());
            mTitleTextView.setSingleLine();
            mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
            mTitleTextView.setTextAppearance(android.R.style.TextAppearance_Material_Widget_Toolbar_Title);
            addView(mTitleTextView);
        }
        // An empty title keeps the view, blank; the real one removes it from the toolbar.
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        mTitleText = title;
    }

    @Override
    public CharSequence getTitle() {
        return mTitleText;
    }
}
