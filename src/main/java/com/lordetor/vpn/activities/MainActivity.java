/*
 * Runs the main screen: a left menu drawer, a right drawer holding a NodeFragment, and a binding
 * to VpnStateService kept from onCreate to onDestroy. Creation sets up the toolbar and drawer
 * toggle, fills the menu from the cached user in VpnApplication, acts on
 * UpdataAPPDialog.getType(), and requests fresh user info. Each successful reply writes the VIP
 * remaining time, email-verified flag and connection counts into VpnApplication; progressData then
 * redraws the menu and locks or unlocks the right drawer from that time. The isRefreshed flag
 * stops an open of the left drawer from sending a second request while one is still pending.
 */
package com.lordetor.vpn.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lordetor.vpn.R;
import com.lordetor.vpn.VpnApplication;
import com.lordetor.vpn.dialogs.UpdataAPPDialog;
import com.lordetor.vpn.models.LoginModle;
import com.lordetor.vpn.net.API;
import com.lordetor.vpn.net.BaseModel;
import com.lordetor.vpn.net.CustomCallBackExt;
import com.lordetor.vpn.net.NetConfig;
import com.lordetor.vpn.net.Request;
import com.lordetor.vpn.utils.LocaleHelper;
import com.lordetor.vpn.utils.ScreenUtils;
import com.lordetor.vpn.utils.TDEvents;
import com.lordetor.vpn.utils.ToastUtil;

import org.strongswan.android.logic.VpnStateService;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_time; //会员到期时间
    private TextView tv_nickName;
    private TextView mVersionNum;
    private View ly_logined, noticeView;
    private TextView tv_language;
    private UpdataAPPDialog updataAPPDialog;
    private VpnStateService mService;
    DrawerLayout drawer;
    private NoticeFragment noticeFragment;
    /**
     * False from the moment getUserInfo sends a request until one of its callbacks runs; it starts
     * true so the first left-drawer open may request.
     */
    private boolean isRefreshed = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version check; OR-ing keeps
        // the window flags already set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        setContentView(R.layout.activity_main);
        initToolbar();
        initView();
        Context mContext = getApplicationContext();
        // Binding goes through the application context, and onDestroy unbinds through that same
        // context; the unbind must use the context that made the binding.
        mContext.bindService(new Intent(mContext, VpnStateService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);//注册VPN状态监听
    }

    /**
     * mService stays null until the binding completes and is set back to null on disconnect, so
     * users of it must check for null.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder) service).getService();
        }

    };
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(this, drawer, toolbar,
                        R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.setDrawerSlideAnimationEnabled(false);
        drawer.setDrawerListener(toggle);
        // Both the toggle and drawerListener receive drawer events; syncState then matches the
        // toolbar icon to the drawer's current open or closed state.
        drawer.addDrawerListener(drawerListener);
        toggle.syncState();
    }
    @Override
    public void initView() {
        tv_language = (TextView) findViewById(R.id.tv_language);
        tv_language.setText(LocaleHelper.getLanguage(getApplicationContext()));
        ly_logined = findViewById(R.id.ly_logined);
        ly_logined.setOnClickListener(this);
        mVersionNum = (TextView) findViewById(R.id.tv_version_num);
        tv_nickName=(TextView)findViewById(R.id.tv_nickName);
        tv_time=(TextView)findViewById(R.id.tv_time);
        noticeFragment= (NoticeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_notice);
        noticeView=findViewById(R.id.fragment_notice);
        noticeView.setVisibility(View.GONE);
        updataAPPDialog=UpdataAPPDialog.getInstance();
        // The cached nickname is shown at once, and getUserInfo replaces it when the server
        // replies.
        tv_nickName.setText(VpnApplication.getUserInfo().getNickName());
        mVersionNum.setText("V "+VpnApplication.VersionName);
        getUserInfo();
        // Update handling by type: 0 does nothing, -1 calls poastUpdate, 2 shows the dialog so it
        // cannot be dismissed, and any other value shows it cancelable.
        if(UpdataAPPDialog.getType()!=0) {
            if(UpdataAPPDialog.getType()==-1){
                UpdataAPPDialog.poastUpdate();
            }else{
                if (UpdataAPPDialog.getType() == 2)
                    updataAPPDialog.setCancelable(false);
                else
                    updataAPPDialog.setCancelable(true);
                updataAPPDialog.show(getFragmentManager(),"");
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes whichever drawer is open; otherwise it launches the home screen, so
        // this activity goes to the background instead of finishing.
        if(drawer.isDrawerOpen(Gravity.START)||drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawers();
        }else{
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }
    @Override
    protected void onDestroy() {
        // The binding is released even when the connection callback has not run yet.
        getApplicationContext().unbindService(mServiceConnection);
        // The service is told to disconnect only if the binding had completed.
        if (mService != null) {
            mService.disconnect();
        }
        super.onDestroy();
    }
    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // Marks a request as pending; every callback path resets the flag so the left drawer can
        // trigger a refresh again.
        isRefreshed=false;
        Call<BaseModel<LoginModle>> call = NetConfig.create(API.User.class).getUserInfo(new Request<>(null));
        call.enqueue(new CustomCallBackExt<BaseModel<LoginModle>>(MainActivity.this) {
            @Override
            public void response(Response<BaseModel<LoginModle>> response) {
                isRefreshed=true;
                // Only a successful body updates VpnApplication and the UI; an unsuccessful one
                // leaves the previous values showing.
                if (response.body().isSuccess()) {
                    LoginModle modle=response.body().getBody();
                    VpnApplication.mActiveTime=modle.getVipRemainTime();
                    VpnApplication.isVerifyEmail=modle.isIsVerifyEmail();
                    VpnApplication.baseUserInfo.setConnectingCount(modle.getConnectingCount());//更新连接数
                    VpnApplication.baseUserInfo.setVpnConnectUpLimit(modle.getVpnConnectUpLimit());
                    progressData();
                }
            }
            @Override
            public void failure(Throwable t) {
                isRefreshed=true;
            }
            @Override
            public void updateToken() {
                // The same request is rebuilt and enqueued with this same callback object, so its
                // reply is handled by these response and failure methods.
                isRefreshed=true;
                Call<BaseModel<LoginModle>> call = NetConfig.create(API.User.class).getUserInfo(new Request<>(null));
                call.enqueue(this);
            }
        });
    }
    private void progressData() {
        tv_nickName.setText(VpnApplication.getUserInfo().getNickName());
        // The remaining time is turned into text by ScreenUtils.getTime and inserted into the
        // pay_member_time format string.
        tv_time.setText(String.format(getString(R.string.pay_member_time), ScreenUtils.getTime(MainActivity.this,VpnApplication.mActiveTime)));
        // Example: a remaining time of 0 locks the right drawer closed, closes it if open and
        // shows the notice; any positive value unlocks it and hides the notice.
        if(VpnApplication.mActiveTime<=0){
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            drawer.closeDrawer(Gravity.END);
            noticeView.setVisibility(View.VISIBLE);
        }else{
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            noticeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click here closes the left drawer first, then handles the target.
        if (drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START);
        switch (v.getId()) {
            case R.id.vi_renew:
            case R.id.tv_pay:
                // The expiry text currently shown is passed on to PayActivity under the "time"
                // key.
                startActivity(new Intent(this, PayActivity.class).putExtra("time",tv_time.getText().toString()));
                break;
            case R.id.btn_change_language: //更换语言
                startActivity(new Intent(this, ChangeLanguageActivity.class));
                break;
            case R.id.ly_vpn_help: //帮助与反馈
                startActivity(new Intent(this, FeedBackActivity.class));
                TDEvents.event(this, TDEvents.Event_Help);
                break;
            case R.id.ly_updata:
                // Types 0 and -1 only show a no_update toast; other types show the dialog with the
                // same cancelable rule as in initView.
                if(UpdataAPPDialog.getType()==0||UpdataAPPDialog.getType()==-1)
                    ToastUtil.showToastBar(ToastUtil.Type.Hint, getString(R.string.no_update));
                else{
                    if (UpdataAPPDialog.getType() == 2)
                        updataAPPDialog.setCancelable(false);
                    else
                        updataAPPDialog.setCancelable(true);
                    updataAPPDialog.show(getFragmentManager(),"");
                }
                break;
            case R.id.vi_invite_friends:
                startActivity(new Intent(this, InviteActivity.class));
                break;
            case R.id.ly_about_us: //关于我们
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.ly_logined:
                startActivity(new Intent(this,MyInfoActivity.class));
                break;
            case R.id.ly_no_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The menu is redrawn from cached values unless mActiveTime is -1; a fresh request is sent
        // either way.
        if(VpnApplication.mActiveTime!=-1)
         progressData();
        getUserInfo();
    }
    private DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // Opening the right drawer asks its NodeFragment to reload the node list.
            if (drawerView.getId() == R.id.right_draw) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.right_draw);
                if (fragment != null && fragment instanceof NodeFragment) {
                    ((NodeFragment) fragment).getVpnList_background();
                }
            }
            if(drawerView.getId() == R.id.left_draw){
                // Opening the left drawer refreshes user info unless a request is still pending.
                if(isRefreshed)
                getUserInfo();
            }
        }
    };
}
