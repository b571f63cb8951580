/*
 * Shows the app's contact channels and reacts to taps on them. Link entries open a web page
 * through ACTION_VIEW, the email entry opens a mail app chooser, and two entries copy a fixed id
 * to the clipboard and show a "copied" toast. Each handled tap also logs an analytics event under
 * the About event with its own label.
 */
package com.lordetor.vpn.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lordetor.vpn.R;
import com.lordetor.vpn.utils.TDEvents;
import com.lordetor.vpn.utils.ToastUtil;

public class ContactActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initView();
        initToolbar();
    }

    @Override
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.contact_user));
    }

    @Override
    protected void initView() {
        findViewById(R.id.facebook).setOnClickListener(this);
        findViewById(R.id.twitter).setOnClickListener(this);
        findViewById(R.id.email).setOnClickListener(this);
        findViewById(R.id.wx).setOnClickListener(this);
        findViewById(R.id.line).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id not listed in a case falls through with no action and no event.
        switch (v.getId()) {
            case R.id.facebook:
                // ACTION_VIEW with a web URI lets the system choose the browser or app that opens
                // the page.
                Intent intent_facebook = new Intent(Intent.ACTION_VIEW);
                intent_facebook.setData(Uri.parse("https://www.facebook.com/ExampleVpn"));
                startActivity(intent_facebook);
                TDEvents.event(this, TDEvents.Event_About, TDEvents.Label_About_Facebook);
                break;
            case R.id.twitter:
                Intent intent_twitter = new Intent(Intent.ACTION_VIEW);
                intent_twitter.setData(Uri.parse("https://twitter.com/ExampleVpn"));
                startActivity(intent_twitter);
                TDEvents.event(this, TDEvents.Event_About, TDEvents.Label_About_Twitter);
                break;
            case R.id.sina:
                Intent intent_sina = new Intent(Intent.ACTION_VIEW);
                intent_sina.setData(Uri.parse("http://weibo.com/u/0000000000"));
                startActivity(intent_sina);
                TDEvents.event(this, TDEvents.Event_About, TDEvents.Label_About_Weibo);
                break;
            case R.id.email:
                // ACTION_SENDTO with a mailto URI limits the candidates to mail apps, and
                // createChooser shows the picker even when a default app is set.
                Uri emailUri = Uri.parse("mailto:service@vpn.example");
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, emailUri);
                startActivity(Intent.createChooser(emailIntent, getString(R.string.select_email)));
                TDEvents.event(this, TDEvents.Event_About, TDEvents.Label_About_Email);
                break;
            case R.id.wx:
                // Puts a fixed handle on the clipboard as plain text with a label, then confirms
                // with a toast.
                ClipboardManager mClipboard_wx = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip_wx = ClipData.newPlainText("ExampleVpn", "ExampleVpn_helper");
                mClipboard_wx.setPrimaryClip(clip_wx);
                ToastUtil.showToastBar(ToastUtil.Type.Default, getString(R.string.copy));
                TDEvents.event(this, TDEvents.Event_About, TDEvents.Label_About_Wechat);
                break;
            case R.id.qq:
                // Same as the previous case, but the copied text is a fixed numeric id.
                ClipboardManager mClipboard_qq = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip_qq = ClipData.newPlainText("ExampleVpn", "000000000");
                mClipboard_qq.setPrimaryClip(clip_qq);
                ToastUtil.showToastBar(ToastUtil.Type.Default, getString(R.string.copy));
                TDEvents.event(this, TDEvents.Event_About, TDEvents.Label_About_QQ);
                break;
        }
    }
}
