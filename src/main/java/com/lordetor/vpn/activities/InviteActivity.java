/*
 * Screen with one share button: a tap sends the app's store link as plain text through the system
 * chooser, titled with the same invite string the toolbar shows. onCreate sets the layout first
 * because both initToolbar and initView look up views in it.
 */
package com.lordetor.vpn.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lordetor.vpn.R;

/**
 * Invite friends: shares the app's store link through the system chooser.
 */
public class InviteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        initToolbar();
        initView();
    }

    @Override
    public void initToolbar() {
        // The toolbar must be assigned before super.initToolbar, which makes it the action bar and
        // adds the back arrow that finishes this screen.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.invite_friends));
        super.initToolbar();
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same store link as AboutUsActivity's "evaluate" entry.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "market://details?id=" + getPackageName());
                startActivity(Intent.createChooser(intent, getString(R.string.invite_friends)));
            }
        });
    }
}
