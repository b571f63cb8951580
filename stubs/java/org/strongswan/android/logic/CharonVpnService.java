/*
 * Stand-in for strongSwan's Android client class of this name. The real one drives the charon
 * IKEv2 daemon (native code, served by no package registry), which is not rebuilt here. This plain
 * stand-in loads the profile named by the "_id" extra, reports CONNECTING for it to
 * VpnStateService (bound through the application context), checks off the main thread whether the
 * gateway answers (as PingUtil does) and reports CONNECTED, or error UNREACHABLE when it doesn't
 * (names that don't resolve included). Starting again with another profile switches to it.
 */
package org.strongswan.android.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.IBinder;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;

import java.net.InetAddress;

public class CharonVpnService extends VpnService {
    private static final int TIMEOUT_MS = 1500;
    private VpnStateService mService;
    private VpnProfile mPending;
    private boolean mBound;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder) service).getService();
            if (mPending != null) {
                connect(mPending);
                mPending = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent's action is ignored, so a start never disconnects, unlike strongSwan, which
        // stops the connection on its disconnect action.
        if (intent != null) {
            VpnProfileDataSource dataSource = new VpnProfileDataSource(this);
            dataSource.open();
            VpnProfile profile = dataSource.getVpnProfile(intent.getLongExtra("_id", -1));
            dataSource.close();
            if (profile != null) {
                profile.setUsername(intent.getStringExtra("username"));
                profile.setPassword(intent.getStringExtra("password"));
                if (mService != null) {
                    connect(profile);
                } else {
                    mPending = profile;
                    if (!mBound) {
                        Context context = getApplicationContext();
                        mBound = context.bindService(new Intent(context, VpnStateService.class),
                                mServiceConnection, Context.BIND_AUTO_CREATE);
                    }
                }
            }
        }
        return START_NOT_STICKY;
    }

    private void connect(final VpnProfile profile) {
        final VpnStateService service = mService;
        service.startConnection(profile);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reachable;
                try {
                    // No tunnel interface is set up through VpnService.Builder here, unlike
                    // strongSwan.
                    reachable = InetAddress.getByName(profile.getGateway()).isReachable(TIMEOUT_MS);
                } catch (Exception e) {
                    reachable = false;
                }
                // applied on the main thread by VpnStateService
                if (reachable) {
                    service.connectionResult(profile, VpnStateService.State.CONNECTED,
                            VpnStateService.ErrorState.NO_ERROR);
                } else {
                    service.connectionResult(profile, VpnStateService.State.DISABLED,
                            VpnStateService.ErrorState.UNREACHABLE);
                }
            }
        }, "charon-standin").start();
    }

    @Override
    public void onDestroy() {
        if (mBound) {
            getApplicationContext().unbindService(mServiceConnection);
            mBound = false;
        }
        mService = null;
        super.onDestroy();
    }
}
