// Stand-in for the Android support library's android.support.design.widget.TextInputLayout: no
// registry reachable here serves the support library, so this small replacement is a vertical
// LinearLayout whose hint goes to its EditText (no floating label).
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Gives the first EditText child this hint. */
    public void setHint(CharSequence hint) {
        // Without an EditText child the hint is dropped here; the real layout keeps it.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                ((EditText) getChildAt(i)).setHint(hint);
                return;
            }
        }
    }
}
