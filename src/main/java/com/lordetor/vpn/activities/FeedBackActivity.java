/*
 * Shows a FAQ list fetched from the help API in a RecyclerView, with a button that opens the
 * contact screen. The data list is shared with the adapter, so each load replaces its contents in
 * place and then notifies the adapter. Pull-to-refresh calls the same loader, but the swipe
 * gesture is turned off, so the list loads once when initView runs.
 */
package com.lordetor.vpn.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lordetor.vpn.R;
import com.lordetor.vpn.adpters.FAQAdpter;
import com.lordetor.vpn.models.FAQModel;
import com.lordetor.vpn.net.API;
import com.lordetor.vpn.net.BaseModel;
import com.lordetor.vpn.net.CustomCallBackExt;
import com.lordetor.vpn.net.NetConfig;
import com.lordetor.vpn.net.Request;
import com.lordetor.vpn.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FeedBackActivity extends BaseActivity {


    private SwipeRefreshLayout swipe_refresh_layout;
    private RecyclerView faqList;
    private FAQAdpter adpter;
    /**
     * The same list instance is handed to the adapter, so it must be changed in place and not
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<FAQModel> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initToolbar();
        initView();
    }

    @Override
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.vpn_help));
        super.initToolbar();
    }

    @Override
    protected void initView() {
        data = new ArrayList<>();
        adpter = new FAQAdpter(data);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Turning the gesture off means pulling cannot trigger the listener; the call at the end
        // of initView does the only load.
        swipe_refresh_layout.setEnabled(false);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                poastPage();
            }
        });
        faqList = (RecyclerView) findViewById(R.id.faqList);
        faqList.setLayoutManager(new LinearLayoutManager(this));
        // Tells the RecyclerView that its own size does not change with the adapter's content.
        faqList.setHasFixedSize(true);
        faqList.setAdapter(adpter);
        poastPage();
    }

    private void poastPage() {
        // Shows a loading dialog, then requests the FAQ list with a null payload. Every callback
        // path dismisses the dialog and stops the refresh spinner.
        loadDialog.show(getFragmentManager(), "");
        Call<BaseModel<ArrayList<FAQModel>>> call = NetConfig.create(API.Help.class).getFaqList(new Request<>(null));
        call.enqueue(new CustomCallBackExt<BaseModel<ArrayList<FAQModel>>>(this) {
            @Override
            public void response(Response<BaseModel<ArrayList<FAQModel>>> response) {
                loadDialog.dismiss();
                swipe_refresh_layout.setRefreshing(false);
                // Only a successful body replaces the list. A non-success result leaves the old
                // items and shows no message.
                if (response.body().isSuccess()) {
                    data.clear();
                    data.addAll(response.body().getBody());
                    adpter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(Throwable t) {
                loadDialog.dismiss();
                swipe_refresh_layout.setRefreshing(false);
                // A null throwable dismisses the dialog silently; only a real error shows the
                // warning.
                if (t != null) {
                    ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.warning_info));
                }
            }

            @Override
            public void updateToken() {
                // Dismisses the dialog, then resends a new Call with this same callback. The retry
                // does not show the dialog again.
                loadDialog.dismiss();
                swipe_refresh_layout.setRefreshing(false);
                NetConfig.create(API.Help.class).getFaqList(new Request<>(null)).enqueue(this);
            }
        });
    }

    /**
     * Click handler that opens the contact screen.
     */
    public void contactUs(View v) {
        startActivity(new Intent(this, ContactActivity.class));
    }
}
