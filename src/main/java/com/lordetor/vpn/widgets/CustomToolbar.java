/*
 * Toolbar that, when its layout holds a view with id tv_title, shows titles in that view instead
 * of its own title view, and otherwise behaves as a plain Toolbar. It writes Toolbar's private
 * title fields through reflection, so Toolbar's own later reads of the title see the custom view
 * and text.
 */
package com.lordetor.vpn.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lordetor.vpn.R;

import java.lang.reflect.Field;

public class CustomToolbar extends Toolbar {

    public CustomToolbar(Context context) {
        this(context, null);
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setTitle(CharSequence title) {
        // With a tv_title child present, a title equal to the app_name string is ignored and the
        // current text stays; without one, Toolbar's own setTitle runs.
        if(findViewById(R.id.tv_title) != null) {
            try {
                // Point the toolbar's private title fields at the custom title view
                if (!getResources().getString(R.string.app_name).equals(title)) {
                    // getSuperclass() is taken from the runtime class, so the fields resolve on
                    // Toolbar only when the instance is exactly CustomToolbar; otherwise
                    // NoSuchFieldException is caught and only printed, and no text is set.
                    Field mTitleTextViewA = this.getClass().getSuperclass().getDeclaredField("mTitleTextView");
                    mTitleTextViewA.setAccessible(true);
                    mTitleTextViewA.set(this, findViewById(R.id.tv_title));
                    ((TextView) findViewById(R.id.tv_title)).setText(title);
                    Field mTitleText = this.getClass().getSuperclass().getDeclaredField("mTitleText");
                    mTitleText.setAccessible(true);
                    mTitleText.set(this, title);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }else{
            super.setTitle(title);
        }
    }
}
