/*
 * Lets the user pick one of four interface languages. initView marks the row matching
 * LocaleHelper's current numeric code with a check icon and, except for the first row, makes that
 * row unclickable. A click maps the row to a language tag and runs changeLanguage. That call
 * clears cached update data and stored VPN profiles, switches the locale, updates the shared
 * request header and restarts MainActivity in a fresh task.
 */
package com.lordetor.vpn.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetor.vpn.R;
import com.lordetor.vpn.net.Request;
import com.lordetor.vpn.utils.LocaleHelper;
import com.lordetor.vpn.utils.SharedPreferencesHelper;
import com.lordetor.vpn.utils.TDEvents;

import org.strongswan.android.data.VpnProfileDataSource;

public class ChangeLanguageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Check-icon views in screen order, top to bottom: index 0 pairs with the "ar" row, 1 with
     * "en", 2 with "zh" and 3 with "hk".
     */
    private int ids[] = {R.id.img_lg1, R.id.img_lg2, R.id.img_lg3, R.id.img_lg4}; //从上往下
    /**
     * Stays 0 until initView reads the real code from LocaleHelper.
     */
    private int languageCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        initToolbar();
        initView();
    }

    @Override
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.change_language_title));
        super.initToolbar();
    }

    @Override
    protected void initView() {

        findViewById(R.id.tv_language_alb).setOnClickListener(this);
        findViewById(R.id.tv_language_english).setOnClickListener(this);
        findViewById(R.id.tv_language_rcn).setOnClickListener(this);
        findViewById(R.id.tv_language_wcn).setOnClickListener(this);

        languageCode = LocaleHelper.getLanguageCode(this);

        // Code 1001 checks the row whose click passes "zh", 1002 the "hk" row and 1003 the "en"
        // row. Any other code, including 0, checks the first row, which stays clickable.
        if (languageCode == 1001) {
            ((ImageView) findViewById(ids[2])).setImageResource(R.drawable.ic_check);
            ((TextView) findViewById(R.id.tv_language_rcn)).setClickable(false);
        } else if (languageCode == 1002) {
            ((ImageView) findViewById(ids[3])).setImageResource(R.drawable.ic_check);
            ((TextView) findViewById(R.id.tv_language_wcn)).setClickable(false);
        } else if (languageCode == 1003) {
            ((ImageView) findViewById(ids[1])).setImageResource(R.drawable.ic_check);
            ((TextView) findViewById(R.id.tv_language_english)).setClickable(false);
        } else {
            ((ImageView) findViewById(ids[0])).setImageResource(R.drawable.ic_check);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_language_alb:
                changeLanguage("ar");
                TDEvents.event(this, TDEvents.Event_SwitchLanguage, TDEvents.Label_SwitchLanguage_AR);
                break;
            case R.id.tv_language_english:
                changeLanguage("en");
                TDEvents.event(this, TDEvents.Event_SwitchLanguage, TDEvents.Label_SwitchLanguage_EN);
                break;
            case R.id.tv_language_rcn:
                changeLanguage("zh");
                TDEvents.event(this, TDEvents.Event_SwitchLanguage, TDEvents.Label_SwitchLanguage_CN);
                break;
            // Unlike the other three rows, this choice sends no analytics event.
            case R.id.tv_language_wcn:
                changeLanguage("hk");
                break;
        }
    }

    /**
     * Clears cached update data and deletes all stored VPN profiles before switching the locale.
     * The header's LanguageCode is read after setLocale so that later requests carry the new
     * choice.
     */
    private void changeLanguage(String country) {
        SharedPreferencesHelper.clearCache(SharedPreferencesHelper.UPDATE);
        VpnProfileDataSource mDataSource = new VpnProfileDataSource(this);
        mDataSource.open();
        mDataSource.deleteAllVpnProfile();
        mDataSource.close();
        LocaleHelper.setLocale(this, country);
        Request.HEADER.getHeader().LanguageCode = LocaleHelper.getLanguageCode(getApplicationContext());
        // CLEAR_TASK with NEW_TASK drops the whole back stack, so every screen is rebuilt under
        // the new locale; finish also closes this activity.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
