/*
 * Drives the connect button and status panel of a strongSwan-based VPN client. On creation the
 * fragment binds VpnStateService, opens the profile database and calls settingVpnNode. That method
 * either connects to a chosen profile or picks one automatically: it fetches the server list over
 * Retrofit when the database is empty, then ranks the stored lines in PreferredTask. The chosen
 * profile becomes a Bundle, which goes through VpnService.prepare and is handed to
 * CharonVpnService. updateView draws both the fragment's own pre-connect phases and the service's
 * state, and on a connection error it retries with the next entry in vpnProfiles_alternative.
 */
package com.lordetor.vpn.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordetor.vpn.R;
import com.lordetor.vpn.VpnApplication;
import com.lordetor.vpn.dialogs.UpdataAPPDialog;
import com.lordetor.vpn.net.API;
import com.lordetor.vpn.net.BaseModel;
import com.lordetor.vpn.net.CustomCallBackExt;
import com.lordetor.vpn.net.NetConfig;
import com.lordetor.vpn.net.PublicPoast;
import com.lordetor.vpn.net.Request;
import com.lordetor.vpn.utils.TDEvents;
import com.lordetor.vpn.utils.ToastUtil;
import com.lordetor.vpn.utils.VPNConnectHelper;
import com.lordetor.vpn.widgets.WavesView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

import retrofit2.Call;
import retrofit2.Response;

public class VpnConnectFragment extends Fragment implements VpnStateService.VpnStateListener{

    /**
     * Request code for the system VPN consent activity, matched again in onActivityResult.
     */
    private static final int PREPARE_VPN_SERVICE = 0;

    /**
     * Fragment-side phases that updateView draws without asking the service; each of these returns
     * early there.
     */
    private static final int STATE_NO_VPN=1;
    private static final int STATE_GET_VPN_LIST=2;
    private static final int STATE_PING=3;
    private static final int STATE_NO_BEST_VPN=4;
    /**
     * Value 0 means "show whatever the service reports": updateView falls through to mService's
     * state only for this value.
     */
    private static final int STATE_ORIGINAL=0;

    /**
     * Last phase passed to updateView. stateChanged repaints only while this is STATE_ORIGINAL, so
     * service callbacks cannot overwrite the list-fetch or ping display; startVpnService sets it
     * back to 0.
     */
    private int State_VPN=STATE_ORIGINAL;

    private OnFragmentInteractionListener mListener;
    /**
     * Null until onServiceConnected and after onServiceDisconnected. updateView reads it for
     * STATE_ORIGINAL, so that path depends on the binding having completed.
     */
    private VpnStateService mService;

    private WavesView vi_waves;
    private Button btn_state;
    private TextView mStateView;
    private View vi_state_rotate;
    private View vi_node;
    private TextView tv_state_content;
    private TextView tv_node;
    private ImageView img_arrow;

    private VpnProfileDataSource mDataSource;

    /**
     * Holds _id, username and password built by startVpnService, kept so onActivityResult can
     * forward it after the consent dialog returns.
     */
    private Bundle mProfileInfo;
    /**
     * Set once the post-connect list refresh is sent; cleared only on failure, so a successful
     * refresh happens once per fragment instance.
     */
    private boolean isRequested;
    private MainActivity mActivity;
    private PreferredTask preferredTask;
    private View view;
    private VpnProfile vpnProfile_selected;

    public VpnConnectFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_vpn_connect, container, false);
        vi_waves = (WavesView) view.findViewById(R.id.wavesView);
        vi_state_rotate = view.findViewById(R.id.vi_state_rotate);
        // Rotates 0 to 36000 degrees over 100 s, which is 100 turns at one turn per second, so the
        // infinite repeat only restarts every 100 turns.
        ObjectAnimator animator = ObjectAnimator.ofFloat(vi_state_rotate, "rotation", 0f, 360f * 100);
        animator.setDuration(100 * 1000).setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();

        btn_state = (Button) view.findViewById(R.id.btn_state);
        mStateView = (TextView) view.findViewById(R.id.tv_state);
        tv_state_content = (TextView) view.findViewById(R.id.tv_state_content);
        vi_node = view.findViewById(R.id.vi_node);
        img_arrow = (ImageView) view.findViewById(R.id.img_arrow);
        tv_node = (TextView) view.findViewById(R.id.tv_node);


        btn_state.setOnClickListener(VPNAction);
        vi_node.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mActivity!=null){
                    // The drawer opens from the end edge; mVPNConnectBroadcast closes it when a
                    // profile arrives.
                    mActivity.drawer.openDrawer(Gravity.END);
                }
            }
        });
        // Binding uses the application context, and onDestroy unbinds through the same context,
        // which Android requires for the pair to match.
        Context context = getActivity().getApplicationContext();

        //开启VPN管理
        Intent intent = new Intent(context, VpnStateService.class);
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

        //数据库读写
        mDataSource = new VpnProfileDataSource(getActivity());
        // Stays open until onDestroy; every profile read and write here, including PreferredTask's
        // background read, relies on it.
        mDataSource.open();

        // With no node selected yet, this starts automatic selection as soon as the view is built,
        // unless the guard in settingVpnNode returns.
        settingVpnNode();

        return view;
    }

    /**
     * Entry point for connecting. It returns at once when VpnApplication.mActiveTime is 0 or
     * UpdataAPPDialog.getType() is 2. Otherwise it asks the activity to refresh user info, which
     * needs mActivity to be set in onAttach, and shows the selected node's image and name. A fixed
     * gateway goes straight to startVpnService; without one, stored profiles are ranked by
     * PreferredTask, and an empty table first triggers getVpnList.
     */
    private void settingVpnNode() {
        if(VpnApplication.mActiveTime==0||UpdataAPPDialog.getType()==2){
            return;
        }
        mActivity.getUserInfo();
        ImageView img_node = (ImageView) view.findViewById(R.id.img_country);
        if(vpnProfile_selected!=null){
            // DiskCacheStrategy.ALL lets Glide keep both the source image and the resized result
            // on disk.
            Glide.with(this).load(vpnProfile_selected.getImg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_node);
            tv_node.setText(vpnProfile_selected.getName());
        }
        if(vpnProfile_selected==null||vpnProfile_selected.getGateway()==null||vpnProfile_selected.getGateway().equals("0.0.0.0")){
            if(mDataSource.getAllVpnProfiles().size()>0){
                preferredTask = new PreferredTask();
                preferredTask.execute();
            }else {
                getVpnList();
            }
        }else {
            startVpnService(vpnProfile_selected);
        }
    }

    /**
     * Shows STATE_GET_VPN_LIST, downloads the server list, and inserts each entry without clearing
     * the table before starting PreferredTask. An unsuccessful body or a failure shows
     * STATE_NO_VPN, and the warning toast appears only when a Throwable is passed.
     */
    private void getVpnList() {
        updateView(STATE_GET_VPN_LIST);
        Call<BaseModel<ArrayList<VpnProfile>>> call = NetConfig.create(API.VPN.class).getVpnList(new Request(null));
        call.enqueue(new CustomCallBackExt<BaseModel<ArrayList<VpnProfile>>>(null) {
            @Override
            public void response(Response<BaseModel<ArrayList<VpnProfile>>> response) {
                if(response.body().isSuccess()){
                    for(VpnProfile vpnProfile:response.body().getBody()){
                        mDataSource.insertProfile(vpnProfile);
                    }
                    preferredTask = new PreferredTask();
                    preferredTask.execute();
                }else {
                    updateView(STATE_NO_VPN);
                }
            }
            @Override
            public void failure(Throwable t) {
                updateView(STATE_NO_VPN);
                if(t!=null){
                    ToastUtil.showToastBar(ToastUtil.Type.Warning,getString(R.string.warning_info));
                }
            }
            @Override
            public void updateToken() {
                // After a token update the same request is sent again with this same callback
                // object.
                Call<BaseModel<ArrayList<VpnProfile>>> call = NetConfig.create(API.VPN.class).getVpnList(new Request(null));
                call.enqueue(this);
            }
        });
    }

    private void startVpnService(VpnProfile preferred) {
        // Returning to STATE_ORIGINAL lets service callbacks drive the display again.
        State_VPN=STATE_ORIGINAL;
        // Removing the profile being tried shrinks the fallback list, so repeated failures in
        // updateView step through each alternative once and then stop at the error display.
        vpnProfiles_alternative.remove(preferred);
        // The bundle carries the database _id. A profile not found by UUID is swapped for a stored
        // one with the same gateway; if none matches, the original is used.
        if (mDataSource.getVpnProfile(preferred.getUUID()) == null) {
            for (VpnProfile current : mDataSource.getAllVpnProfiles()) {
                if (current.getGateway().equals(preferred.getGateway())) {
                    preferred = current;
                    break;
                }
            }
        }
        mProfileInfo = new Bundle();
        mProfileInfo.putLong("_id", preferred.getId());
        mProfileInfo.putString("username", preferred.getUsername());
        mProfileInfo.putString("password", preferred.getPassword());
        prepareVpnService(mProfileInfo);
    }

    /**
     * 准备启动VPN服务
     * @param profileInfo 服务信息
     */
    protected void prepareVpnService(Bundle profileInfo) {
        // VpnService.prepare returns an Intent when user consent is still needed and null when it
        // has already been granted. The null case calls onActivityResult directly with RESULT_OK,
        // so both paths start the service the same way.
        Intent intent = null;
        try {
            intent = VpnService.prepare(getActivity());
        } catch (IllegalStateException ex) {
           ex.printStackTrace();
            // If prepare throws IllegalStateException, the display falls back to the service's
            // current state.
            updateView(STATE_ORIGINAL);
            return;
        }
        if (intent != null) {
            try {
                startActivityForResult(intent, PREPARE_VPN_SERVICE);
            } catch (ActivityNotFoundException ex) {
                // If no activity handles the consent intent, the error is only printed and the
                // display stays as it was.
                ex.printStackTrace();
            }
        } else {
            onActivityResult(PREPARE_VPN_SERVICE, Activity.RESULT_OK, null);
        }
    }

    /**
     * VpnStateListener callback from the bound service; it is ignored while a fragment-side phase
     * is on screen.
     */
    @Override
    public void stateChanged() {
        if(State_VPN==STATE_ORIGINAL){
            updateView(STATE_ORIGINAL);
        }

    }

    /**
     * Stores the phase, then either draws one of the four fragment phases and returns, or, for 0,
     * reads the service's state and error. The random boolean picks one of two wordings for each
     * message.
     */
    public void updateView(int state) {
        State_VPN=state;
        // Reset on every call because the error and connected branches switch the label to other
        // colors.
        mStateView.setTextColor(getResources().getColor(R.color.vpn_state_1_text));
        boolean isSwitch=new Random().nextBoolean();
        switch (state){
            case STATE_NO_VPN:
                btn_state.setEnabled(true);
                btn_state.setBackgroundResource(R.drawable.sl_state_grey);
                vi_waves.setState(WavesView.State.PREPARE);
                vi_state_rotate.setVisibility(View.GONE);
                mStateView.setText(R.string.state_disabled);
                tv_state_content.setText(isSwitch? R.string.vpn_state_content_disconnected:R.string.vpn_state_content_disconnected_1);
                vi_node.setBackgroundResource(R.drawable.bg_state_node_grey);
                img_arrow.setImageResource(R.drawable.ic_arrow_right_grey);
                tv_node.setTextColor(getResources().getColor(R.color.node_state_1_text));

                return;
            case STATE_GET_VPN_LIST:
                btn_state.setEnabled(false);
                btn_state.setBackgroundResource(R.drawable.sl_state_yellow);
                vi_waves.setState(WavesView.State.START);
                vi_state_rotate.setVisibility(View.VISIBLE);
                mStateView.setText(R.string.state_connecting);
                if(vpnProfile_selected==null||vpnProfile_selected.getGateway()==null||vpnProfile_selected.getGateway().equals("0.0.0.0")){
                    tv_state_content.setText(isSwitch ? R.string.vpn_state_content_connecting_smart: R.string.vpn_state_content_connecting_smart_1);
                }else {
                    tv_state_content.setText(isSwitch? R.string.vpn_state_content_connecting:R.string.vpn_state_content_connecting_1);
                }

                vi_node.setBackgroundResource(R.drawable.bg_state_node_yellow);
                img_arrow.setImageResource(R.drawable.ic_arrow_right_yellow);
                tv_node.setTextColor(getResources().getColor(R.color.node_state_2_text));
                return;
            case STATE_PING:
                btn_state.setEnabled(false);
                btn_state.setBackgroundResource(R.drawable.sl_state_yellow);
                vi_waves.setState(WavesView.State.START);
                vi_state_rotate.setVisibility(View.VISIBLE);
                mStateView.setText(R.string.state_connecting);
                if(vpnProfile_selected==null||vpnProfile_selected.getGateway()==null||vpnProfile_selected.getGateway().equals("0.0.0.0")){
                    tv_state_content.setText(isSwitch ? R.string.vpn_state_content_connecting_smart: R.string.vpn_state_content_connecting_smart_1);
                }else {
                    tv_state_content.setText(isSwitch? R.string.vpn_state_content_connecting:R.string.vpn_state_content_connecting_1);
                }
                vi_node.setBackgroundResource(R.drawable.bg_state_node_yellow);
                img_arrow.setImageResource(R.drawable.ic_arrow_right_yellow);
                tv_node.setTextColor(getResources().getColor(R.color.node_state_2_text));
                return;
            case STATE_NO_BEST_VPN:
                btn_state.setEnabled(true);
                btn_state.setBackgroundResource(R.drawable.sl_state_grey);
                vi_waves.setState(WavesView.State.PREPARE);
                vi_state_rotate.setVisibility(View.GONE);
                mStateView.setText(R.string.state_disabled);
                tv_state_content.setText(isSwitch? R.string.vpn_state_content_disconnected:R.string.vpn_state_content_disconnected_1);
                vi_node.setBackgroundResource(R.drawable.bg_state_node_grey);
                img_arrow.setImageResource(R.drawable.ic_arrow_right_grey);
                tv_node.setTextColor(getResources().getColor(R.color.node_state_1_text));
                return;

        }

        // Reached only for STATE_ORIGINAL or for values outside the four constants.
        VpnStateService.State serviceState = mService.getState();
        VpnStateService.ErrorState error = mService.getErrorState();
        mService.getImcState();
        // An error outranks the reported state, except while disconnecting.
        if (error != VpnStateService.ErrorState.NO_ERROR && serviceState != VpnStateService.State.DISCONNECTING) {
            // The && binds tighter than ||, so the error is shown when a fixed node was chosen or
            // when no alternatives remain; otherwise the next alternative is tried. Example: four
            // ranked lines, best one failing, leaves three to try, and the fourth failure shows
            // the error.
            if(vpnProfile_selected!=null&&vpnProfile_selected.getGateway()!=null&&!vpnProfile_selected.getGateway().equals("0.0.0.0")||vpnProfiles_alternative.size()<=0){
                btn_state.setEnabled(true);
                btn_state.setBackgroundResource(R.drawable.sl_state_red);
                vi_waves.setState(WavesView.State.ERROR);
                vi_state_rotate.setVisibility(View.GONE);
                mStateView.setTextColor(getResources().getColor(R.color.vpn_state_3_text));
                mStateView.setText(R.string.error_unreachable);
                tv_state_content.setText(isSwitch? R.string.vpn_state_content_connection_failed:R.string.vpn_state_content_connection_failed_1);
                // This warning appears only when connectingCount has reached vpnConnectUpLimit and
                // vipRemainTime is above 0.
                if(VpnApplication.getUserInfo().getConnectingCount() >=VpnApplication.getUserInfo().getVpnConnectUpLimit()&& VpnApplication.getUserInfo().getVipRemainTime()>0&&mService!=null){
                    ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.vpn_connect_warning));
                }
                // The failed profile is recorded with code 1; the connected branch records code 0.
                PublicPoast.vpnConnectRecord(mService.getProfile(),1);
            }else {
                startVpnService(vpnProfiles_alternative.get(0));
            }
            return;
        }
        switch (serviceState) {
            case DISABLED:
                btn_state.setEnabled(true);
                btn_state.setBackgroundResource(R.drawable.sl_state_grey);
                vi_waves.setState(WavesView.State.PREPARE);
                vi_state_rotate.setVisibility(View.GONE);
                mStateView.setText(R.string.state_disabled);
                tv_state_content.setText(isSwitch? R.string.vpn_state_content_disconnected:R.string.vpn_state_content_disconnected_1);
                vi_node.setBackgroundResource(R.drawable.bg_state_node_grey);
                img_arrow.setImageResource(R.drawable.ic_arrow_right_grey);
                tv_node.setTextColor(getResources().getColor(R.color.node_state_1_text));

                break;
            case CONNECTING:
                btn_state.setEnabled(false);
                btn_state.setBackgroundResource(R.drawable.sl_state_yellow);
                vi_waves.setState(WavesView.State.START);
                vi_state_rotate.setVisibility(View.VISIBLE);
                mStateView.setText(R.string.state_connecting);
                if(vpnProfile_selected==null||vpnProfile_selected.getGateway()==null||vpnProfile_selected.getGateway().equals("0.0.0.0")){
                    tv_state_content.setText(isSwitch ? R.string.vpn_state_content_connecting_smart: R.string.vpn_state_content_connecting_smart_1);
                }else {
                    tv_state_content.setText(isSwitch? R.string.vpn_state_content_connecting:R.string.vpn_state_content_connecting_1);
                }

                vi_node.setBackgroundResource(R.drawable.bg_state_node_yellow);
                img_arrow.setImageResource(R.drawable.ic_arrow_right_yellow);
                tv_node.setTextColor(getResources().getColor(R.color.node_state_2_text));

                break;
            case CONNECTED:
                btn_state.setEnabled(true);
                btn_state.setBackgroundResource(R.drawable.sl_state_green);
                vi_waves.setState(WavesView.State.KEEP);
                vi_state_rotate.setVisibility(View.GONE);
                mStateView.setTextColor(getResources().getColor(R.color.vpn_state_2_text));
                mStateView.setText(R.string.state_connected);
                tv_state_content.setText(isSwitch? R.string.vpn_state_content_connected:R.string.vpn_state_content_connected_1);
                PublicPoast.vpnConnectRecord(mService.getProfile(),0);
                // Each CONNECTED repaint calls this, but isRequested lets only the first
                // successful refresh through.
                getVpnList_background();
                break;
            // Only the button and label change here; the other widgets keep their previous look.
            case DISCONNECTING:
                btn_state.setEnabled(false);
                mStateView.setText(R.string.state_disconnecting);
                break;
        }
    }

    /**
     * Unlike getVpnList, this replaces the whole profile table, deleting it before inserting, and
     * only when the body reports success. An unsuccessful body leaves isRequested true, while a
     * failure clears it so the next CONNECTED state tries again.
     */
    protected void getVpnList_background() {
        if(isRequested)
            return;
        isRequested=true;
        Call<BaseModel<ArrayList<VpnProfile>>> call = NetConfig.create(API.VPN.class).getVpnList(new Request(null));
        call.enqueue(new CustomCallBackExt<BaseModel<ArrayList<VpnProfile>>>(null) {
            @Override
            public void response(Response<BaseModel<ArrayList<VpnProfile>>> response) {
                if(response.body().isSuccess()){
                    mDataSource.deleteAllVpnProfile();
                    for(VpnProfile vpnProfile:response.body().getBody()){
                        mDataSource.insertProfile(vpnProfile);
                    }
                }
            }
            @Override
            public void failure(Throwable t) {
                isRequested=false;
            }
            @Override
            public void updateToken() {
                Call<BaseModel<ArrayList<VpnProfile>>> call = NetConfig.create(API.VPN.class).getVpnList(new Request(null));
                call.enqueue(this);
            }
        });
    }

    /**
     * Fallback profiles for automatic mode. PreferredTask replaces the list with one sorted by
     * latency, and startVpnService removes each profile as it is tried.
     */
    private List<VpnProfile> vpnProfiles_alternative=new ArrayList<>();
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called by the system after the consent dialog, or directly by prepareVpnService when
        // consent already exists. The service starts only on RESULT_OK with a prepared bundle; a
        // refusal returns the display to the service's state.
        switch (requestCode) {
            case PREPARE_VPN_SERVICE:
                if (resultCode == Activity.RESULT_OK && mProfileInfo != null) {
                    Intent service = new Intent(getActivity(), CharonVpnService.class);
                    service.putExtras(mProfileInfo);
                    getActivity().startService(service);
                } else {
                    updateView(STATE_ORIGINAL);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 服务连接
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
        // Registers for callbacks and repaints with whatever phase was set while binding was
        // pending, for example STATE_PING from an early PreferredTask.
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder)service).getService();
            mService.registerListener(VpnConnectFragment.this);
            updateView(State_VPN);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
        if (context instanceof MainActivity) {
            mActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart(){
        super.onStart();
        if (mService != null) {
            mService.registerListener(VpnConnectFragment.this);
            updateView(State_VPN);
        }
    }

    private View.OnClickListener VPNAction = new View.OnClickListener() {
        // Does nothing until the service is bound. Any error state restarts node selection,
        // CONNECTED disconnects, DISABLED connects, and the connecting and disconnecting states
        // are ignored, since their button is disabled anyway.
        public void onClick(View v) {
            if (mService != null) {
                VpnStateService.State state = mService.getState();
                VpnStateService.ErrorState error = mService.getErrorState();
                if (error != VpnStateService.ErrorState.NO_ERROR) {
                    settingVpnNode();
                    TDEvents.event(getActivity(),TDEvents.Event_VPNAction,TDEvents.Label_VPNAction_Start);
                }else if (state == VpnStateService.State.CONNECTED) {
                    mService.disconnect();
                    TDEvents.event(getActivity(),TDEvents.Event_VPNAction,TDEvents.Label_VPNAction_End);
                }else if (state == VpnStateService.State.DISABLED) {
                    settingVpnNode();
                    TDEvents.event(getActivity(),TDEvents.Event_VPNAction,TDEvents.Label_VPNAction_Start);
                }
            }
        }
    };

    @Override
    public void onResume(){
        super.onResume();
        // Only senders holding the app's VPN_CONNECT permission can deliver to this receiver; it
        // is unregistered in onDestroy.
        IntentFilter intentFilter_vpn=new IntentFilter("VPNConnectBroadcast");
        getActivity().registerReceiver(mVPNConnectBroadcast,intentFilter_vpn,getActivity().getPackageName()+".permission.VPN_CONNECT",null);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mService != null) {
            mService.unregisterListener(VpnConnectFragment.this);
        }
    }

    @Override
    public void onDestroy() {
        if (preferredTask != null) {
            if (preferredTask.isCancelled() == false) {
                preferredTask.cancel(true);
            }
        }
        mDataSource.close();
        getActivity().getApplicationContext().unbindService(mServiceConnection);
        if (mService != null) {
            mService.disconnect();
        }
        getActivity().unregisterReceiver(mVPNConnectBroadcast);
        super.onDestroy();
    }

    /**
     * Hosts implementing this are kept in mListener from onAttach until onDetach.
     */
    public interface OnFragmentInteractionListener {
        void updateState(VpnStateService mService);
    }

    /**
     * Picks the best line off the UI thread and rebuilds vpnProfiles_alternative, then hands the
     * pick to startVpnService or shows STATE_NO_VPN when getBestLine returns null.
     */
    private class PreferredTask extends AsyncTask<Void, Integer, VpnProfile> {
        private PreferredTask() {

        }

        @Override
        protected VpnProfile doInBackground(Void... params) {
            // updateView touches views, so the ping phase is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateView(STATE_PING);
                }
            });
            List<VpnProfile> vpnProfiles=mDataSource.getAllVpnProfiles();
            // The best line is chosen from the full list before filtering, so the country-code
            // filter below only affects the fallback list.
            VpnProfile vpnProfile=new VPNConnectHelper().getBestLine(vpnProfiles);
            Iterator<VpnProfile> iterator = vpnProfiles.iterator();
            while (iterator.hasNext()){
                VpnProfile profile = iterator.next();
                // Entries whose country code is exactly "CN" are dropped from the alternatives.
                if(!TextUtils.isEmpty(profile.getCountryCode())&&profile.getCountryCode().equals("CN")){
                    iterator.remove();
                }
            }
            Collections.sort(vpnProfiles, new Comparator<VpnProfile>() {
                @Override
                public int compare(VpnProfile o1, VpnProfile o2) {
                    // Profiles with a delay of zero or below sort after all measured ones and tie
                    // with each other, while measured ones sort ascending. Example: delays 120, 0
                    // and 45 sort to 45, 120, 0.
                    if (o1.getDelay() <= 0 || o2.getDelay() <= 0) {
                        return Boolean.compare(o1.getDelay() <= 0, o2.getDelay() <= 0);
                    }
                    return Integer.valueOf(o1.getDelay()).compareTo(o2.getDelay());
                }
            });
            // Written on the worker thread; updateView and startVpnService read it on the UI
            // thread after onPostExecute.
            vpnProfiles_alternative=vpnProfiles;

            return vpnProfile;
        }

        protected void onPostExecute(VpnProfile vpnProfile) {
            super.onPostExecute(vpnProfile);
            if (vpnProfile == null) {
                updateView(STATE_NO_VPN);
            } else {
                startVpnService(vpnProfile);
            }
        }
    }

    private BroadcastReceiver     mVPNConnectBroadcast   = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getSerializableExtra("VpnProfile")!=null){
                if(mActivity!=null){
                    mActivity.drawer.closeDrawers();
                }

                if(intent.getSerializableExtra("VpnProfile") instanceof VpnProfile){
                    vpnProfile_selected = (VpnProfile) intent.getSerializableExtra("VpnProfile");
                    settingVpnNode();
                }
            }
        }

    };
}
