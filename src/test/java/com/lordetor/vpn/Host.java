package com.lordetor.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lordetor.vpn.activities.LoginActivity;
import com.lordetor.vpn.activities.MainActivity;
import com.lordetor.vpn.models.TokenModel;
import com.lordetor.vpn.net.NetConfig;
import com.lordetor.vpn.net.NetConfigNoEncryption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import standin.backend.BackendServer;

/**
 * The host's part of a run under Robolectric, as a phone and its installer would do it: the backend
 * stand-in is up, the manifest's install-time permissions are granted, bindService of
 * VpnStateService reaches a real VpnStateService and every started CharonVpnService runs.
 */
public final class Host {
    /**
     * Replaced by prepare() for each test. Tests read its users, FAQ views, logouts and outbox.
     */
    public static BackendServer backend;
    /**
     * The only VpnStateService instance of a test. Every bind with the matching intent gets its
     * binder.
     */
    public static VpnStateService vpnState;

    private Host() {
    }

    /**
     * The order matters. An earlier test's calls are drained before the backend is reset, so a
     * late answer cannot land in this test's state.
     */
    public static void prepare() throws Exception {
        dropStaleAnswers();
        // Glide's shared instance would carry loads of an earlier test's screens.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        backend = BackendServer.start();
        // Tests change backend users, such as a password or an email, so each test starts from
        // reset data.
        backend.reset();
        // Statics outlive the Application that Robolectric makes anew for each test.
        TokenModel.setTokenModel(null);
        VpnApplication.baseUserInfo = null;
        VpnApplication.mActiveTime = -1;
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        PackageManager pm = app.getPackageManager();
        // GET_PERMISSIONS is needed for requestedPermissions to hold the manifest's permissions.
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        for (String permission : info.requestedPermissions) {
            // An installer grants only install-time permissions. Runtime ones such as
            // READ_PHONE_STATE stay ungranted.
            if (!android.Manifest.permission.READ_PHONE_STATE.equals(permission)) { // a runtime permission
                shadowApp.grantPermissions(permission);
            }
        }
        // The person has already accepted the system's VPN consent dialog.
        ShadowVpnService.setPrepareResult(null);
        vpnState = Robolectric.buildService(VpnStateService.class).create().get();
        Intent bind = new Intent(app, VpnStateService.class);
        // Without this mapping, bindService to VpnStateService would connect to nothing.
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, VpnStateService.class), vpnState.onBind(bind));
    }

    /** Waits for the calls an earlier test left running and drops their answers: their screens are gone. */
    private static void dropStaleAnswers() throws Exception {
        // Both clients are static and shared across tests, so calls of an earlier test can still
        // be running.
        for (Retrofit retrofit : new Retrofit[]{NetConfig.getRetrofit(), NetConfigNoEncryption.getRetrofit()}) {
            Dispatcher calls = ((OkHttpClient) retrofit.callFactory()).dispatcher();
            // Waits at most 15 s. Past that, the run goes on with calls still running.
            for (long end = System.currentTimeMillis() + 15000;
                    calls.runningCallsCount() > 0 && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            // Retrofit posts answers through a Handler on the main looper. Clearing it drops
            // answers that are posted but not yet run.
            Field handler = retrofit.callbackExecutor().getClass().getDeclaredField("handler");
            handler.setAccessible(true);
            ((Handler) handler.get(retrofit.callbackExecutor())).removeCallbacksAndMessages(null);
        }
    }

    /** Runs the main looper and the services started meanwhile until nothing is left to do. */
    public static void idle() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Started services stay queued in the shadow. Only CharonVpnService is run; any other
        // started service is just taken off the queue.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && CharonVpnService.class.getName().equals(started.getComponent().getClassName())) {
                // No start flags, start id 1.
                Robolectric.buildService(CharonVpnService.class, started).create().startCommand(0, 1);
            }
            // A service's start can post more work and start more services, so the loop ends only
            // when both are empty.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles until the condition holds (the network and the pings answer on other threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked only between polls. A condition that never holds fails after
        // about 15 s.
        long end = System.currentTimeMillis() + 15000;
        idle();
        // Answers from other threads land only when the main looper runs, so the loop idles before
        // every check.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Idles until the condition holds and the app's calls are answered. A connection is followed by
     * a node list refresh that replaces the stored nodes; a test that goes on before that answer
     * may start a node whose stored row is then gone.
     */
    public static void awaitWithAnswers(BooleanSupplier condition) throws InterruptedException {
        Dispatcher calls = ((OkHttpClient) NetConfig.getRetrofit().callFactory()).dispatcher();
        await(() -> condition.getAsBoolean() && calls.runningCallsCount() == 0);
        idle(); // the last answer is posted to the main looper before its call ends
    }

    /** Starts the next activity that the app asked for, as the system would. */
    public static Activity follow() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Null when nothing was started, or when the intent has no explicit component, such as a
        // view or chooser intent.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the screen visible, as a launch would.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Logs in on the login screen as a person would and returns the main screen it opens. */
    public static MainActivity logIn(String account, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes only once the server answers. MainActivity is in the started queue only
        // after that.
        await(login::isFinishing);
        // The cast fails if login opened another screen. The result is null if it opened none.
        return (MainActivity) follow();
    }

    /** The text of the last toast, ToastUtil's bar or a plain one. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // ToastUtil's view holds its text in tv_message. A plain toast has no such view, so its
        // own text is read.
        TextView bar = toast == null || toast.getView() == null ? null
                : (TextView) toast.getView().findViewById(R.id.tv_message);
        return bar != null ? bar.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The texts a person sees on the screen, top to bottom. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view and all its children are skipped, INVISIBLE as well as GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint, so the hint counts as seen. An empty field with no
            // hint adds nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first in child order; the list follows the view tree's order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
