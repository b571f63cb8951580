package com.lordetor.vpn.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog without a title, shown in the middle of the screen; a subclass builds its view into v
 * (with inflater) in initViews.
 */
public abstract class BaseCenterDialogFragment extends DialogFragment {
    protected View v;
    protected LayoutInflater inflater;

    protected abstract void initViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog is built. Theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so initViews can inflate with it. If initViews leaves v null, the dialog has no
        // content.
        this.inflater = inflater;
        initViews();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // By onStart the dialog and its window exist. The gravity is set again on every start.
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }
}
