/*
 * Shows the signed-in user's name and email, opens ChangePWDActivity for password or email
 * changes, sends verification emails and logs out. Views are looked up once in onCreate but filled
 * in onResume, so values edited on another screen appear on return. activationEmail, send_num and
 * the CountDownTimer work together: each send starts a 60-second countdown that disables the send
 * button, and a failed request ends the countdown early.
 */
package com.lordetor.vpn.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lordetor.vpn.R;
import com.lordetor.vpn.VpnApplication;
import com.lordetor.vpn.net.API;
import com.lordetor.vpn.net.BaseModel;
import com.lordetor.vpn.net.CustomCallBackExt;
import com.lordetor.vpn.net.NetConfig;
import com.lordetor.vpn.net.PublicPoast;
import com.lordetor.vpn.net.Request;
import com.lordetor.vpn.utils.SharedPreferencesHelper;
import com.lordetor.vpn.utils.TDEvents;
import com.lordetor.vpn.utils.ToastUtil;

import org.strongswan.android.data.VpnProfileDataSource;

import retrofit2.Call;
import retrofit2.Response;

public class MyInfoActivity extends BaseActivity {
    private TextView tv_pwd,tv_name,tv_email,btn_email,tv_state;
    /**
     * Counts verification sends for this activity instance only; a recreated activity starts again
     * from zero.
     */
    private  int send_num=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        initToolbar();
        tv_pwd=(TextView)findViewById(R.id.tv_pwd);
        tv_name=(TextView)findViewById(R.id.tv_name);
        tv_email=(TextView)findViewById(R.id.tv_email);
        btn_email=(TextView)findViewById(R.id.btn_email);
        tv_state=(TextView)findViewById(R.id.tv_state);
    }
    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    @Override
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.my_info));
    }
    @Override
    protected void initView() {
        tv_name.setText(VpnApplication.getUserInfo().getNickName());
        // An empty email shows the nothing string instead of a blank field.
        tv_email.setText(VpnApplication.getUserInfo().getEmail().equals("")?getString(R.string.nothing):VpnApplication.getUserInfo().getEmail());
    }

    public void onClick(View v) {
        switch ((v.getId())){
            case R.id.btn_password_ly://修改密码
              // Both rows open ChangePWDActivity; only the "way" extra, "pwd" or "email", tells
              // them apart.
              startActivity(new Intent(this,ChangePWDActivity.class).putExtra("way","pwd"));
                break;
            case R.id.btn_email_ly://绑定邮箱
                startActivity(new Intent(this,ChangePWDActivity.class).putExtra("way","email"));
                break;
        }
    }
    /**
     * Tells the server, clears the saved user and deletes every stored VPN profile before going to
     * login. NEW_TASK together with CLEAR_TASK removes all existing activities from the task, so
     * back cannot return to them.
     */
    public void loginOut(View view){
        PublicPoast.loginOut();
        SharedPreferencesHelper.saveUserInfo(null);
        VpnApplication.baseUserInfo = null;
        // The profile store is opened, emptied and closed in that order before the login screen
        // starts.
        VpnProfileDataSource mDataSource = new VpnProfileDataSource(this);
        mDataSource.open();
        mDataSource.deleteAllVpnProfile();
        mDataSource.close();
        TDEvents.event(this, TDEvents.Event_UserCenter, TDEvents.Label_UserCenter_Exit);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    public void activationEmail(View v){
        // send_num counts each send; after three sends this warns and sends no more.
        if(send_num>=3) {
            ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.email_intro));
            return;
        }
        send_num++;
        // The timer starts before the request is sent; its first tick fires straight away, so the
        // button is disabled at once.
        timer.start();
       final API.User.UserInfo info=new API.User.UserInfo();
        info.Email=VpnApplication.getUserInfo().getEmail();
        info.ActionType="1";
        Call<BaseModel> call = NetConfig.create(API.User.class).sendEmail(new Request<API.User.UserInfo>(info));
        call.enqueue(new CustomCallBackExt<BaseModel>(MyInfoActivity.this) {
            @Override
            public void response(Response<BaseModel> response) {
                // A successful send shows nothing; an unsuccessful one shows the server's message.
                if (!response.body().isSuccess())
                    ToastUtil.showToastBar(ToastUtil.Type.Hint, response.body().getMessage());
            }

            @Override
            public void failure(Throwable t) {
                // onFinish restores the button at once and cancel stops the remaining ticks; the
                // warning is shown only when a Throwable is given.
                timer.onFinish();
                timer.cancel();
                if(t!=null)
                    ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.warning_info));
            }

            @Override
            public void updateToken() {
                // Resends with the same info object through this same callback.
                Call<BaseModel> call = NetConfig.create(API.User.class).sendEmail(new Request<API.User.UserInfo>(info));
                call.enqueue(this);
            }
        });
    }
    /**
     * Runs 60000 ms in total and ticks every 1000 ms.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
            btn_email.setEnabled(false);
            btn_email.setClickable(false);
            // Integer division truncates, so 42500 ms left shows as "42s".
            btn_email.setText(millisUntilFinished / 1000 + "s");
        }
        public void onFinish() {
            btn_email.setEnabled(true);
            btn_email.setClickable(true);
            btn_email.setText(getString(R.string.send_agin));
        }
    };
}
