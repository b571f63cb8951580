/*
 * Stand-in for strongSwan's Android client class of this name (served by no package registry).
 * Holds the state of the one VPN connection and tells bound listeners about each change. As in
 * strongSwan, every change is applied on the main thread and the listeners are called right after
 * it there, so each callback sees the state of its own change. CharonVpnService reports through
 * the package-private methods below.
 */
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.strongswan.android.data.VpnProfile;

import java.util.ArrayList;
import java.util.List;

public class VpnStateService extends Service {
    private final List<VpnStateListener> mListeners = new ArrayList<>();
    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VpnProfile mProfile;
    private State mState = State.DISABLED;
    private ErrorState mError = ErrorState.NO_ERROR;
    private ImcState mImcState = ImcState.UNKNOWN;

    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
    }

    public enum ErrorState {
        NO_ERROR,
        AUTH_FAILED,
        PEER_AUTH_FAILED,
        LOOKUP_FAILED,
        UNREACHABLE,
        GENERIC_ERROR,
    }

    public enum ImcState {
        UNKNOWN,
        ALLOW,
        BLOCK,
        ISOLATE,
    }

    /**
     * Listener interface for bound clients that are interested in changes to this Service.
     */
    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void registerListener(VpnStateListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    public VpnProfile getProfile() {
        return mProfile;
    }

    public State getState() {
        return mState;
    }

    public ErrorState getErrorState() {
        return mError;
    }

    /**
     * Always UNKNOWN in this stub, unlike strongSwan, where charon reports it.
     */
    public ImcState getImcState() {
        return mImcState;
    }

    /**
     * Disconnects the current connection: the error cleared, DISCONNECTING, then DISABLED.
     */
    public void disconnect() {
        // Only the state changes here. strongSwan also tells CharonVpnService to stop, while here
        // its pending result is simply ignored because the state is no longer CONNECTING.
        change(new Runnable() {
            public void run() {
                mState = State.DISCONNECTING;
                mError = ErrorState.NO_ERROR;
            }
        });
        change(new Runnable() {
            public void run() {
                mState = State.DISABLED;
            }
        });
    }

    /**
     * Called by CharonVpnService when it starts connecting the given profile (replacing any
     * previous connection): CONNECTING without error.
     */
    void startConnection(final VpnProfile profile) {
        change(new Runnable() {
            public void run() {
                mProfile = profile;
                mState = State.CONNECTING;
                mError = ErrorState.NO_ERROR;
                mImcState = ImcState.UNKNOWN;
            }
        });
    }

    /**
     * Called by CharonVpnService with the outcome for the given profile; ignored unless that
     * profile is still the one connecting (a later start or a disconnect replaced it otherwise).
     */
    void connectionResult(final VpnProfile profile, final State state, final ErrorState error) {
        mHandler.post(new Runnable() {
            public void run() {
                if (mProfile == profile && mState == State.CONNECTING) {
                    mState = state;
                    mError = error;
                    notifyListeners();
                }
            }
        });
    }

    private void change(final Runnable change) {
        mHandler.post(new Runnable() {
            public void run() {
                change.run();
                notifyListeners();
            }
        });
    }

    private void notifyListeners() {
        for (VpnStateListener listener : new ArrayList<>(mListeners)) {
            listener.stateChanged();
        }
    }
}
