/*
 * Lets the signed-in user change either their password or their email on one screen, picked by the
 * "way" intent extra that initView reads. The mode is kept in type, which decides the labels,
 * which eye toggles appear, how the confirm button reacts to typing, and whether confirm calls
 * changeEmail or changePwd. Both paths check the input locally and then send a request through the
 * user API with a CustomCallBackExt callback. On server success they update the stored account and
 * saved user info, clear the cached baseUserInfo, and close the screen; a token refresh resends
 * the same payload with the same callback.
 */
package com.lordetor.vpn.activities;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordetor.vpn.R;
import com.lordetor.vpn.VpnApplication;
import com.lordetor.vpn.models.LoginModle;
import com.lordetor.vpn.net.API;
import com.lordetor.vpn.net.BaseModel;
import com.lordetor.vpn.net.CustomCallBackExt;
import com.lordetor.vpn.net.NetConfig;
import com.lordetor.vpn.net.Request;
import com.lordetor.vpn.utils.AccountUtil;
import com.lordetor.vpn.utils.SharedPreferencesHelper;
import com.lordetor.vpn.utils.TDEvents;
import com.lordetor.vpn.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

public class ChangePWDActivity extends BaseActivity {

    private Button confirmPwd;
    private ImageButton mNew_btn_eye;
    private ImageButton mOld_btn_eye;
    private EditText mNewPwd;
    private TextView mOldPwd;
    private TextView tv_email_intro;
    private TextInputLayout ly_new_put;
    private TextView ly_old_put;
    /**
     * Mode flag, either "pwd" or "email". initView sets it once, and the text watcher and confirm
     * read it to choose their behaviour.
     */
    private String type = "pwd";
    /**
     * Whether the new and old fields currently show plain text. Both start hidden, and btnNewPwd
     * and btnOldPwd flip them after each toggle.
     */
    private boolean mNewVisible = false;
    private boolean mOldVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initToolbar must run before initView, because initView sets the toolbar title in both
        // modes and needs toolbar assigned.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initToolbar();
        initView();
    }

    @Override
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    protected void initView() {
        tv_email_intro = (TextView) findViewById(R.id.tv_email_intro);
        ly_new_put = (TextInputLayout) findViewById(R.id.ly_new_put);
        ly_old_put = (TextView) findViewById(R.id.tv_old_title);
        confirmPwd = (Button) findViewById(R.id.confirm_pwd);
        mNew_btn_eye = (ImageButton) findViewById(R.id.btn_new_eye);
        mOld_btn_eye = (ImageButton) findViewById(R.id.btn_old_eye);
        mNewPwd = (EditText) findViewById(R.id.new_pwd);
        mOldPwd = (TextView) findViewById(R.id.old_pwd);
        // Confirm starts disabled because the new field is empty, and the watcher below is the
        // only place that enables it.
        confirmPwd.setClickable(false);
        confirmPwd.setEnabled(false);
        // In email mode the old field shows the current email, or the "nothing" string when there
        // is none. Both fields show plain text and both eye buttons are hidden, since there is
        // nothing to mask.
        if (getIntent().getStringExtra("way").equals("email")) {
            type = "email";
            mOldPwd.setHint(getString(R.string.original_email));
            ly_new_put.setHint(getString(R.string.new_email));
            ly_old_put.setText(getString(R.string.original_email));
            toolbar.setTitle(getString(R.string.change_email));
            mOldPwd.setText(VpnApplication.getUserInfo().getEmail() == null ? getString(R.string.nothing) : VpnApplication.baseUserInfo.getEmail());
            mOldPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Places the cursor after the prefilled text.
            Editable etable = (Editable) mOldPwd.getText();
            Selection.setSelection(etable, etable.length());
            mNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            Editable newEditable = mNewPwd.getText();
            Selection.setSelection(newEditable, newEditable.length());
            tv_email_intro.setVisibility(View.VISIBLE);
            mOld_btn_eye.setVisibility(View.GONE);
            mNew_btn_eye.setVisibility(View.GONE);
        } else {
            // In password mode the old field is prefilled with the stored password and only its
            // eye is shown. The new field's eye appears later, driven by the watcher.
            type = "pwd";
            toolbar.setTitle(getString(R.string.change_psw));
            mOldPwd.setText(VpnApplication.getUserInfo().getPwd());
            mOld_btn_eye.setVisibility(View.VISIBLE);
            tv_email_intro.setVisibility(View.GONE);
        }
        mNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (type.equals("email")) {

                    if (mNewPwd.getText().toString().length() <= 0) {
                        confirmPwd.setClickable(false);
                        confirmPwd.setEnabled(false);
                        confirmPwd.setBackgroundResource(R.drawable.bg_pwd_btn);
                    } else {
                        confirmPwd.setClickable(true);
                        confirmPwd.setEnabled(true);
                        confirmPwd.setBackgroundResource(R.drawable.bg_btn_pay);
                    }

                } else {
                    if (mNewPwd.getText().toString().length() <= 0) {
                        mNew_btn_eye.setVisibility(View.GONE);
                        confirmPwd.setClickable(false);
                        confirmPwd.setEnabled(false);
                        confirmPwd.setBackgroundResource(R.drawable.bg_pwd_btn);
                    } else {
                        mNew_btn_eye.setVisibility(View.VISIBLE);
                        confirmPwd.setClickable(true);
                        confirmPwd.setEnabled(true);
                        confirmPwd.setBackgroundResource(R.drawable.bg_btn_pay);
                    }
                }
            }
        });
    }

    public void btnNewPwd(View v) {
        // If the text is shown it becomes masked with the closed-eye icon; otherwise it is shown
        // with the open-eye icon. The flag flips afterwards, so it always describes the state just
        // applied.
        if (mNewVisible) {
            mNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mNew_btn_eye.setImageResource(R.drawable.btn_edit_eye_close);
        } else {
            mNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mNew_btn_eye.setImageResource(R.drawable.btn_edit_eye_open);
        }
        // Puts the cursor back at the end of the text after the input type changes, so typing
        // continues after the last character.
        Editable etable = mNewPwd.getText();
        Selection.setSelection(etable, etable.length());
        mNewVisible = !mNewVisible;
    }

    public void btnOldPwd(View v) {
        // Same toggle as btnNewPwd, applied to the old field, its eye button and mOldVisible.
        if (mOldVisible) {
            mOldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mOld_btn_eye.setImageResource(R.drawable.btn_edit_eye_close);
        } else {
            mOldPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mOld_btn_eye.setImageResource(R.drawable.btn_edit_eye_open);
        }
        Editable etable = (Editable) mOldPwd.getText();
        Selection.setSelection(etable, etable.length());
        mOldVisible = !mOldVisible;
    }

    /**
     * Click handler for the confirm button; it sends the request matching the current mode.
     */
    public void confirm(View v) {
        if (type.equals("email")) {
            changeEmail();
        } else {
            changePwd();
        }
    }

    /**
     * Accepts any string that contains '@': "a@b" passes and "ab" fails.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    private void changeEmail() {
        // In this method newPwd holds the entered new email and oldPwd holds the current one shown
        // in the old field.
        final String newPwd = mNewPwd.getText().toString();
        String oldPwd = mOldPwd.getText().toString();

        // Empty input, or input with no '@', shows a required-field warning and sends nothing.
        if (TextUtils.isEmpty(newPwd) || !isEmailValid(newPwd)) {
            ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.error_field_required));
        } else {
            // Entering the same email as the current one shows a warning instead of sending a
            // request.
            if (newPwd.equals(oldPwd)) {
                ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.change_email_warning));
            } else {
                // info is final so the updateToken retry can resend the same payload.
                final API.User.UserInfo info = new API.User.UserInfo();
                info.Email = newPwd;

                Call<BaseModel<LoginModle>> call = NetConfig.create(API.User.class).changeEmail(new Request<>(info));
                call.enqueue(new CustomCallBackExt<BaseModel<LoginModle>>(this) {
                    @Override
                    public void response(Response<BaseModel<LoginModle>> response) {
                        // On success the event is logged and the account is stored under the new
                        // email with the existing password. The saved user info gets the new email
                        // and is written back, the in-memory baseUserInfo is dropped, and the
                        // screen closes.
                        if (response.body().isSuccess()) {
                            TDEvents.event(ChangePWDActivity.this, TDEvents.Event_UserCenter, TDEvents.Label_UserCenter_ModifyEmail);
                            AccountUtil.addAccount(newPwd, VpnApplication.getUserInfo().getPwd());
                            LoginModle modle = SharedPreferencesHelper.getUserInfo();
                            modle.setEmail(newPwd);
                            SharedPreferencesHelper.saveUserInfo(modle);
                            VpnApplication.baseUserInfo = null;
                            ToastUtil.showToastBar(ToastUtil.Type.Hint, getString(R.string.change_email_success));
                            finish();
                        } else {
                            // A server refusal shows the server's message and keeps the screen
                            // open for another try.
                            ToastUtil.showToastBar(ToastUtil.Type.Warning, response.body().getMessage());
                        }
                    }

                    @Override
                    public void failure(Throwable t) {
                        // The generic warning appears only when a throwable is given; a null one
                        // shows nothing.
                        if (t != null) {
                            ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.warning_info));
                        }
                    }

                    @Override
                    public void updateToken() {
                        NetConfig.create(API.User.class).changeEmail(new Request<>(info)).enqueue(this);
                    }
                });
            }
        }
    }

    public void changePwd() {
        final String newPwd = mNewPwd.getText().toString();
        final String oldPwd = mOldPwd.getText().toString();

        // Both fields must be non-empty and between 6 and 18 characters. For example, a
        // 5-character old password is rejected, while lengths 6 and 18 pass.
        if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(oldPwd) || !isPasswordValid(newPwd) || !isPasswordValid(oldPwd)) {
            ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.error_invalid_password));
        } else {
            final API.User.UserInfo info = new API.User.UserInfo();
            info.NewPwd = newPwd;
            info.OldPwd = oldPwd;

            Call<BaseModel<LoginModle>> call = NetConfig.create(API.User.class).changePwd(new Request<>(info));
            call.enqueue(new CustomCallBackExt<BaseModel<LoginModle>>(this) {
                @Override
                public void response(Response<BaseModel<LoginModle>> response) {
                    if (response.body().isSuccess()) {
                        TDEvents.event(ChangePWDActivity.this, TDEvents.Event_UserCenter, TDEvents.Label_UserCenter_ModifyPassword);
                        // Stores the first saved account's name again with the new password. The
                        // saved user info then takes the UserAc returned in the response body
                        // together with the new password.
                        AccountUtil.addAccount(AccountUtil.getAccountList().get(0).getAccount(), newPwd);
                        LoginModle modle = SharedPreferencesHelper.getUserInfo();
                        modle.setUserAc(response.body().getBody().getUserAc());
                        modle.setPwd(newPwd);
                        SharedPreferencesHelper.saveUserInfo(modle);
                        VpnApplication.baseUserInfo = null;
                        ToastUtil.showToastBar(ToastUtil.Type.Hint, getString(R.string.change_pwd_sucs));
                        finish();
                    } else {
                        ToastUtil.showToastBar(ToastUtil.Type.Warning, response.body().getMessage());
                    }
                }

                @Override
                public void failure(Throwable t) {
                    if (t != null) {
                        ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.warning_info));
                    }
                }

                @Override
                public void updateToken() {
                    // Retry with a new Call, the same info payload and this callback, as in
                    // changeEmail.
                    NetConfig.create(API.User.class).changePwd(new Request<>(info)).enqueue(this);
                }
            });
        }
    }

    /**
     * Inclusive range: 6 and 18 are valid, while 5 and 19 are not.
     */
    private boolean isPasswordValid(String password) {
        return password.length() >= 6 && password.length() <= 18;
    }
}
