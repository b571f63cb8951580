package com.lordetor.vpn.activities;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lordetor.vpn.R;
import com.lordetor.vpn.dialogs.BaseCenterDialogFragment;
import com.lordetor.vpn.utils.LocaleHelper;

import java.util.Locale;

/**
 * Base of every screen: the stored language, the toolbar with its back arrow and the loading
 * dialog. A subclass sets toolbar before calling initToolbar.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected LoadDialog loadDialog = new LoadDialog();

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so every resource the screen reads is already in
        // the chosen language, or the system's while none is chosen.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, Locale.getDefault().getLanguage()));
    }

    /**
     * Precondition: toolbar is set, since it is used without a null check.
     */
    public void initToolbar() {
        setSupportActionBar(toolbar);
        // The theme's up arrow; set after setSupportActionBar, which takes the navigation click.
        TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
        toolbar.setNavigationIcon(a.getDrawable(0));
        a.recycle();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only closes this screen, so the screen under it shows again.
                finish();
            }
        });
    }

    protected abstract void initView();

    /**
     * Loading spinner. Screens call show before a request and dismiss on every answer, also when
     * it is not showing (or was closed with back) and after the screen is gone, so both only act
     * when that makes sense.
     */
    public static class LoadDialog extends BaseCenterDialogFragment {
        /**
         * Set at once in show, because the transaction that show commits runs later; without it a
         * second show before then would add the fragment again.
         */
        private boolean showing;

        @Override
        protected void initViews() {
            v = inflater.inflate(R.layout.dialog_loading, null);
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            if (!showing) {
                showing = true;
                super.show(manager, tag);
            }
        }

        @Override
        public void dismiss() {
            // getFragmentManager is null once the fragment is detached. State loss is allowed so a
            // dismiss after the screen saved its state does not throw.
            if (showing && getFragmentManager() != null) {
                dismissAllowingStateLoss();
            }
            showing = false;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The dialog was closed by back or by a tap outside it, so the next show opens it
            // again.
            showing = false;
            super.onDismiss(dialog);
        }
    }
}
