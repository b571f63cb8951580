/*
 * Shows the app-update prompt from an update record cached in SharedPreferences, and fetches that
 * record from the server. poastUpdate sends the app's version code and name, and a successful
 * response body is saved through SharedPreferencesHelper. initViews later reads that record back,
 * splits its content on ';' into RecyclerView rows and sets the buttons by update status. getType
 * reads the same cache, so it reflects only the last saved response.
 */
package com.lordetor.vpn.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.lordetor.vpn.R;
import com.lordetor.vpn.VpnApplication;
import com.lordetor.vpn.adpters.UpdataDialogAdpter;
import com.lordetor.vpn.models.UpdateModel;
import com.lordetor.vpn.net.API;
import com.lordetor.vpn.net.BaseModel;
import com.lordetor.vpn.net.CustomCallBackExt;
import com.lordetor.vpn.net.NetConfig;
import com.lordetor.vpn.net.NetConfigNoEncryption;
import com.lordetor.vpn.net.Request;
import com.lordetor.vpn.utils.SharedPreferencesHelper;
import com.lordetor.vpn.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 更新提示dialog
 */
public class UpdataAPPDialog extends BaseCenterDialogFragment implements View.OnClickListener {

    private RecyclerView msgList;
    private UpdataDialogAdpter dialogAdpter;
    private List<String> data;
    private Button btn_later;
    private Button btn_updata;

    /**
     * One lazily created instance is shared through getInstance; url is static and is overwritten
     * on every initData call.
     */
    private static UpdataAPPDialog dialog;
    private static String url="";

    @Override
    protected void initViews() {
        data = new ArrayList<>();
        v = inflater.inflate(R.layout.dialog_updata, null);
        msgList = (RecyclerView) v.findViewById(R.id.msgList);
        btn_later = (Button) v.findViewById(R.id.btn_later);
        btn_updata = (Button) v.findViewById(R.id.btn_updata);
        btn_later.setOnClickListener(this);
        btn_updata.setOnClickListener(this);
        // initData must run after the buttons are bound, since it may hide btn_later, and before
        // the adapter is built, since it fills data.
        initData();
        dialogAdpter = new UpdataDialogAdpter(data);
        msgList.setLayoutManager(new LinearLayoutManager(getActivity()));
        msgList.setHasFixedSize(true);
        msgList.setAdapter(dialogAdpter);
    }

    private void initData() {
        UpdateModel model = SharedPreferencesHelper.getUpdateInfo();
        // Needs a saved record (getType returns -1 when none exists); after replaceBlank, content
        // "Fix A;Fix B" becomes two rows, "Fix A" and "Fix B".
        String[] msg = VpnApplication.replaceBlank(model.getUpdateContent()).split(";");
        data.clear();
        for (int i = 0; i < msg.length; i++) {
            data.add(msg[i]);
        }
        url = model.getAppUrl();
        // Status 2 hides the later button so only update remains; status 0 shows a no-update hint
        // and dismisses; any other value keeps both buttons.
        if (model.getUpdateStatus() == 2) {
            btn_later.setVisibility(View.GONE);
        } else if (model.getUpdateStatus() == 0) {
            ToastUtil.showToastBar(ToastUtil.Type.Hint, getString(R.string.no_update));
            dismiss();
        }
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public static UpdataAPPDialog getInstance() {
        if (dialog == null) {
            dialog = new UpdataAPPDialog();
        }

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_later:
                dismiss();
                break;
            case R.id.btn_updata:
                // ACTION_VIEW on the saved URL lets the system choose the app that opens it, such
                // as a browser; with a null URL the button does nothing.
                if (url != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }
                break;
        }
    }

    //请求检测更新信息
    public static void poastUpdate() {
        API.Update.UpdateInfo info = new API.Update.UpdateInfo();
        info.OrderNum = VpnApplication.VersionCode;
        info.Version = VpnApplication.VersionName;
        // The first attempt uses NetConfigNoEncryption; updateToken retries the same request
        // through NetConfig, passing this callback so the retry's response is handled here as
        // well.
        Call<BaseModel<UpdateModel>> call = NetConfigNoEncryption.create(API.Update.class).checkAppVersion(new Request<>(info));
        call.enqueue(new CustomCallBackExt<BaseModel<UpdateModel>>(null) {
            @Override
            public void response(Response<BaseModel<UpdateModel>> response) {
                // Only a successful body replaces the cache; failures are ignored, so the
                // previously saved record stays in effect.
                if (response.body().isSuccess()) {
                    SharedPreferencesHelper.saveUpdateInfo(response.body().getBody());
                }
            }

            @Override
            public void failure(Throwable t) {

            }

            @Override
            public void updateToken() {
                NetConfig.create(API.Update.class).checkAppVersion(new Request<>(info)).enqueue(this);
            }
        });
    }

    //检测更新状态
    public static int getType() {
        UpdateModel model = SharedPreferencesHelper.getUpdateInfo();
        if (model == null) {
            return -1;
        } else {
            return model.getUpdateStatus();
        }
    }

}
