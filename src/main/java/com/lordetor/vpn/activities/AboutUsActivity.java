/*
 * Shows the about screen: a toolbar with the about-us title, the app version name, and rows that
 * each open an external target or copy a contact handle. The activity itself is the single click
 * listener and dispatches on the view id. After each handled row except the store-rating row, it
 * records a TDEvents analytics event under the About event with a row-specific label. The version
 * text depends on VpnApplication.VersionName having been filled during application startup.
 */
package com.lordetor.vpn.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lordetor.vpn.R;
import com.lordetor.vpn.VpnApplication;
import com.lordetor.vpn.utils.LocaleHelper;
import com.lordetor.vpn.utils.TDEvents;
import com.lordetor.vpn.utils.ToastUtil;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initToolbar();
        initView();
    }

    @Override
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.about_us));
        super.initToolbar();
    }

    @Override
    protected void initView() {
        // Every row registered here routes its clicks to onClick below.
        findViewById(R.id.evaluate_vpn).setOnClickListener(this);
        findViewById(R.id.facebook).setOnClickListener(this);
        findViewById(R.id.twitter).setOnClickListener(this);
        findViewById(R.id.email).setOnClickListener(this);
        findViewById(R.id.wx).setOnClickListener(this);
        findViewById(R.id.line).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.user_know).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_version_num)).setText(VpnApplication.VersionName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.evaluate_vpn:
                // Builds a store URI from this app's own package name. ActivityNotFoundException
                // is caught, so a device without a store app only logs the error; this row sends
                // no analytics event.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.facebook:
                // ACTION_VIEW with a web URI lets the system pick a matching app or a browser.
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
                intent_sina.setData(Uri.parse("http://weibo.com/u/1000000000"));
                startActivity(intent_sina);
                TDEvents.event(this, TDEvents.Event_About, TDEvents.Label_About_Weibo);
                break;
            case R.id.email:
                // ACTION_SENDTO with a mailto URI limits the chooser to email-capable apps, and
                // the chooser title comes from select_email.
                Uri emailUri = Uri.parse("mailto:service@vpn.example");
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, emailUri);
                startActivity(Intent.createChooser(emailIntent, getString(R.string.select_email)));
                TDEvents.event(this, TDEvents.Event_About, TDEvents.Label_About_Email);
                break;
            case R.id.wx:
                // Copies a fixed contact handle as plain text to the clipboard, then confirms it
                // with the default toast bar.
                ClipboardManager mClipboard_wx = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
                ClipData mClipData_wx = ClipData.newPlainText("ExampleVpn", "ExampleVpn_helper");
                mClipboard_wx.setPrimaryClip(mClipData_wx);
                ToastUtil.showToastBar(ToastUtil.Type.Default, getString(R.string.copy));
                TDEvents.event(this, TDEvents.Event_About, TDEvents.Label_About_Wechat);
                break;
            case R.id.qq:
                ClipboardManager mClipboard_qq = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
                ClipData mClipData_qq= ClipData.newPlainText("ExampleVpn", "100000001");
                mClipboard_qq.setPrimaryClip(mClipData_qq);
                ToastUtil.showToastBar(ToastUtil.Type.Default, getString(R.string.copy));
                TDEvents.event(this, TDEvents.Event_About, TDEvents.Label_About_QQ);
                break;
            case R.id.user_know:
                // Appends the current numeric language code as the langCode parameter. The page
                // opens in WebActivity, which receives the address in the "url" extra. Without a
                // break this case falls into default, which only breaks.
                String url = "http://api.vpn.example/Common/View?t=0&p=pEJY9LsVGLpAcAIrE45UQg%3d%3d&langCode="+LocaleHelper.getLanguageCode(this);
                Intent urlIntent = new Intent(this, WebActivity.class);
                urlIntent.putExtra("url", url);
                startActivity(urlIntent);
                TDEvents.event(this, TDEvents.Event_About, TDEvents.Label_About_UserRule);
            default:
                break;
        }
    }
}
