/*
 * Shows the list of VPN server profiles, with a pseudo "smart" entry at position 0, and broadcasts
 * the profile the user taps. onCreateView opens the local profile store and binds to
 * VpnStateService. Once the service connects, the list is filled from the store, or fetched from
 * the server when the store is empty. Each successful fetch replaces the stored profiles and
 * rebuilds the adapter. The isRequesting flag is shared by the foreground and background fetches,
 * so neither starts while the other is pending. Service state changes redraw the list;
 * onStart/onStop register and unregister the listener, and onDestroy cancels the stored request,
 * closes the store and unbinds.
 */
package com.lordetor.vpn.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordetor.vpn.R;
import com.lordetor.vpn.adpters.VpnLineAdapter;
import com.lordetor.vpn.net.API;
import com.lordetor.vpn.net.BaseModel;
import com.lordetor.vpn.net.CustomCallBackExt;
import com.lordetor.vpn.net.NetConfig;
import com.lordetor.vpn.net.Request;
import com.lordetor.vpn.utils.TDEvents;
import com.lordetor.vpn.utils.ToastUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;

import retrofit2.Call;
import retrofit2.Response;

public class NodeFragment extends Fragment implements VpnStateService.VpnStateListener {
    private View view;
    private RecyclerView serverList;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Holds the last request made by getVpnList or by its token retry, so that onDestroy can
     * cancel it.
     */
    private Call<BaseModel<ArrayList<VpnProfile>>> call;
    private List<VpnProfile> vpnProfiles = new ArrayList<>();
    /**
     * One shared instance whose fields are filled in onServiceConnected. Each rebuild puts it at
     * index 0 only after the downloaded profiles have been written to the store, so it is shown in
     * the list but never stored.
     */
    private final VpnProfile vpnProfile_auto = new VpnProfile();
    /**
     * Passed to every new adapter so the highlighted row survives a refresh. It is a blank profile
     * until the service connects and sets it to the smart entry.
     */
    private VpnProfile vpnProfile_selected = new VpnProfile();
    private VpnLineAdapter adpter;

    private VpnProfileDataSource mDataSource;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_node, container, false);

        mDataSource = new VpnProfileDataSource(getActivity());
        // Stays open for the life of the fragment and is closed in onDestroy.
        mDataSource.open();

        Context context = getActivity().getApplicationContext();
        // Binds through the application context, the same context onDestroy uses to unbind. The
        // rest of the setup waits for onServiceConnected.
        context.bindService(new Intent(context, VpnStateService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);

        // Connection callbacks run on the main thread after this method returns, so
        // onServiceConnected can rely on the views found here.
        initView();
        return view;
    }

    protected void initView() {
        serverList = (RecyclerView) view.findViewById(R.id.serverlist);
        serverList.setLayoutManager(new LinearLayoutManager(getContext()));

        swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVpnList();
            }
        });
    }

    /**
     * Pull-to-refresh handler. If a fetch is already pending, it only stops the spinner and does
     * not start a second request.
     */
    private void getVpnList() {
        if (isRequesting) {
            swipe_refresh_layout.setRefreshing(false);
        } else {
            isRequesting = true;
            call = NetConfig.create(API.VPN.class).getVpnList(new Request<>(null));
            call.enqueue(new CustomCallBackExt<BaseModel<ArrayList<VpnProfile>>>(getContext()) {
                @Override
                public void response(Response<BaseModel<ArrayList<VpnProfile>>> response) {
                    isRequesting = false;
                    swipe_refresh_layout.setRefreshing(false);
                    // Only a successful body changes the list. Any other reply leaves the shown
                    // profiles unchanged, and the spinner has already been stopped above.
                    if (response.body().isSuccess()) {
                        vpnProfiles.clear();
                        vpnProfiles.addAll(response.body().getBody());
                        // The store is replaced wholesale: every old row is deleted, then each
                        // downloaded profile is inserted.
                        mDataSource.deleteAllVpnProfile();
                        for (VpnProfile vpnProfile : vpnProfiles) {
                            mDataSource.insertProfile(vpnProfile);
                        }

                        vpnProfiles.add(0, vpnProfile_auto);
                        // A new adapter is built on every fetch instead of notifying the old one.
                        // Because the list object is shared, click positions index the same list
                        // the adapter shows.
                        adpter = new VpnLineAdapter(vpnProfiles, getActivity(), mService);

                        adpter.setOnItemListener(onItemClickListener);
                        adpter.setSelected(vpnProfile_selected);

                        serverList.setAdapter(adpter);
                    }
                }

                @Override
                public void failure(Throwable t) {
                    isRequesting = false;
                    swipe_refresh_layout.setRefreshing(false);
                    if (t != null) {
                        ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.warning_info));
                    }
                }

                // Re-issues the same request with this callback after a token update. Reassigning
                // call lets onDestroy cancel the retry, and isRequesting stays true until it
                // finishes.
                @Override
                public void updateToken() {
                    call = NetConfig.create(API.VPN.class).getVpnList(new Request<>(null));
                    call.enqueue(this);
                }
            });
        }
    }

    private boolean isRequesting;
    /**
     * Silent fetch with no spinner, a null context for the callback and no failure message. It
     * runs only when no fetch is pending and the list is empty, as after a service connect that
     * found no stored profiles.
     */
    protected void getVpnList_background() {
        if (!isRequesting && vpnProfiles.isEmpty()) {
            isRequesting = true;
            Call<BaseModel<ArrayList<VpnProfile>>> call = NetConfig.create(API.VPN.class).getVpnList(new Request<>(null));
            call.enqueue(new CustomCallBackExt<BaseModel<ArrayList<VpnProfile>>>(null) {
                @Override
                public void response(Response<BaseModel<ArrayList<VpnProfile>>> response) {
                    isRequesting = false;
                    if (response.body().isSuccess()) {
                        vpnProfiles.clear();
                        vpnProfiles.addAll(response.body().getBody());
                        mDataSource.deleteAllVpnProfile();
                        for (VpnProfile vpnProfile : vpnProfiles) {
                            mDataSource.insertProfile(vpnProfile);
                        }
                        vpnProfiles.add(0, vpnProfile_auto);
                        adpter = new VpnLineAdapter(vpnProfiles, getActivity(), mService);
                        adpter.setOnItemListener(onItemClickListener);
                        adpter.setSelected(vpnProfile_selected);
                        serverList.setAdapter(adpter);
                    }
                }

                @Override
                public void failure(Throwable t) {
                    isRequesting = false;
                }

                @Override
                public void updateToken() {
                    NetConfig.create(API.VPN.class).getVpnList(new Request<>(null)).enqueue(this);
                }
            });
        }
    }

    private VpnLineAdapter.OnItemClickListener onItemClickListener = new VpnLineAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            vpnProfile_selected = vpnProfiles.get(position);
            adpter.setSelected(vpnProfile_selected);
            if(vpnProfile_selected.getGateway().equals("0.0.0.0")){
                TDEvents.event(getActivity(), TDEvents.Event_SwitchNode, TDEvents.Label_SwitchNode_Smart);
            }else{
                TDEvents.event(getActivity(), TDEvents.Event_SwitchNode, vpnProfile_selected.getGateway());
            }
            // The fragment starts no connection itself. It sends the tapped profile as a
            // Serializable extra in a "VPNConnectBroadcast" intent for a receiver elsewhere to act
            // on.
            Intent intent = new Intent("VPNConnectBroadcast");
            intent.putExtra("VpnProfile", (Serializable) vpnProfiles.get(position));
            getActivity().sendBroadcast(intent);
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The first onStart runs before this callback, while mService is still null, so the
            // listener is registered here as well.
            mService = ((VpnStateService.LocalBinder) service).getService();
            mService.registerListener(NodeFragment.this);

            // Replaces the list with a new one from the store, dropping any earlier entries.
            vpnProfiles = mDataSource.getAllVpnProfiles();

            // Pseudo entry at the top of the list that stands for automatic node selection
            vpnProfile_auto.setGateway("0.0.0.0");
            vpnProfile_auto.setImg("android.resource://"+ getActivity().getPackageName()+"/drawable/"+R.drawable.ic_smart_node);
            vpnProfile_auto.setName(getString(R.string.vpn_smart_node));
            // Every (re)connection resets the selection to the smart entry.
            vpnProfile_selected = vpnProfile_auto;

            if (vpnProfiles != null && vpnProfiles.size() > 0) {
                vpnProfiles.add(0,vpnProfile_auto);
                adpter = new VpnLineAdapter(vpnProfiles, getActivity(), mService);
                adpter.setOnItemListener(onItemClickListener);
                adpter.setSelected(vpnProfile_selected);
                serverList.setAdapter(adpter);
            } else {
                getVpnList();
                // The request is queued asynchronously, so its callback turns this spinner off
                // later.
                swipe_refresh_layout.setRefreshing(true);
            }
        }
    };

    @Override
    public void stateChanged() {
        updateView();
    }

    private VpnStateService mService;
    /**
     * Redraws only while the service reports NO_ERROR. Every state falls through to the default
     * branch, which repaints the rows so they reflect the current connection state.
     */
    private void updateView() {
        VpnStateService.State state = mService.getState();
        VpnStateService.ErrorState error = mService.getErrorState();
        mService.getImcState();
        if (error == VpnStateService.ErrorState.NO_ERROR) {
            switch (state) {
                default:
                    if (adpter != null)
                    adpter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private static class MHandler extends Handler {
        private WeakReference<NodeFragment> nodeFragmentWeakReference;

        public MHandler(NodeFragment nodeFragmentWeakReference) {
            this.nodeFragmentWeakReference = new WeakReference<NodeFragment>(nodeFragmentWeakReference);
        }

        @Override
        public void handleMessage(Message msg) {
            NodeFragment nodeFragment = nodeFragmentWeakReference.get();
            if (nodeFragment != null) {
                switch (msg.what) {
                }
            }
        }
    }

    /**
     * After a stop, this re-registers the listener that onStop removed.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mService != null) {
            mService.registerListener(this);
        }
    }

    @Override
    public void onResume() {
        // Redraws on resume to catch state changes missed while the listener was unregistered.
        super.onResume();
        if (mService != null) {
            updateView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mService != null) {
            mService.unregisterListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the request stored by getVpnList (or its retry) is cancelled; the background fetch
        // keeps its call local.
        if (call != null) {
            call.cancel();
        }
        mDataSource.close();
        // Unbinds through the application context, matching the context used to bind in
        // onCreateView.
        getActivity().getApplicationContext().unbindService(mServiceConnection);
    }
}
