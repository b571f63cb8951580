/*
 * Drives the main screen after a real login: account data loaded from the server, the toolbar's
 * navigation button and both drawers, back handling, the renewal notice, a node list refresh and a
 * lost session. Started activities are read from one shared application shadow, so tests clear its
 * queue before the tap they check. tapNavigation, text and settle are the shared steps; settle
 * waits until the main client's calls are done.
 */
package com.lordetor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordetor.vpn.activities.AboutUsActivity;
import com.lordetor.vpn.activities.ChangeLanguageActivity;
import com.lordetor.vpn.activities.FeedBackActivity;
import com.lordetor.vpn.activities.InviteActivity;
import com.lordetor.vpn.activities.LoginActivity;
import com.lordetor.vpn.activities.MainActivity;
import com.lordetor.vpn.activities.MyInfoActivity;
import com.lordetor.vpn.activities.PayActivity;
import com.lordetor.vpn.net.NetConfig;
import com.lordetor.vpn.net.PublicPoast;
import com.lordetor.vpn.utils.DES;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    /** The server's account data shows, menu entries open their screens, back closes drawers first. */
    @Test
    public void mainScreenShowsAccountAndOpensMenuEntries() throws Exception {
        MainActivity main = Host.logIn("alice", "alice123");
        TextView time = main.findViewById(R.id.tv_time);
        // The account data arrives from the server after login, so the test waits for the
        // membership text before reading any of it.
        Host.await(() -> time.length() > 0);
        assertEquals("Alice", text(main, R.id.tv_nickName));
        assertEquals("Membership left: 30 days", time.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_notice).getVisibility());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // entries and screens are parallel arrays: tapping entries[i] must start screens[i], and
        // both the pay and the renew entries lead to PayActivity.
        int[] entries = {R.id.tv_pay, R.id.vi_renew, R.id.btn_change_language, R.id.ly_vpn_help,
                R.id.ly_about_us, R.id.ly_logined, R.id.vi_invite_friends};
        Class<?>[] screens = {PayActivity.class, PayActivity.class, ChangeLanguageActivity.class,
                FeedBackActivity.class, AboutUsActivity.class, MyInfoActivity.class, InviteActivity.class};
        // Cleared so each getNextStartedActivity below returns the intent of the entry just
        // tapped, not an intent queued during login.
        app.clearNextStartedActivities();
        for (int i = 0; i < entries.length; i++) {
            // Each entry is reached through the start drawer, and the tap on the entry must also
            // close that drawer.
            tapNavigation(main);
            assertTrue(drawer.isDrawerOpen(Gravity.START));
            main.findViewById(entries[i]).performClick();
            assertFalse(drawer.isDrawerOpen(Gravity.START));
            Intent next = app.getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the pay entry is checked for the time extra, which carries the membership text
            // shown on the main screen.
            if (i == 0) {
                assertEquals("Membership left: 30 days", next.getStringExtra("time"));
            }
        }

        tapNavigation(main);
        // With both drawers open, one back press closes both of them and starts nothing.
        drawer.openDrawer(Gravity.END);
        main.onBackPressed();
        assertFalse(drawer.isDrawerOpen(Gravity.START) || drawer.isDrawerOpen(Gravity.END));
        assertNull(app.getNextStartedActivity());
        // With no drawer open, back starts the home screen instead of finishing the activity.
        main.onBackPressed();
        Intent home = app.getNextStartedActivity();
        assertTrue(Intent.ACTION_MAIN.equals(home.getAction()) && home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    /** 0 hours: the node drawer is kept closed and the renewal notice leads to the purchase screen. */
    @Test
    public void noMembershipLocksNodeDrawerAndOffersRenewal() throws Exception {
        MainActivity main = Host.logIn("bob", "bob12345");
        View notice = main.findViewById(R.id.fragment_notice);
        // This account has no membership left, so the renewal notice shows once the account data
        // is in.
        Host.await(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("Membership left: 0 hours", text(main, R.id.tv_time));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The end drawer is forced open before the navigation tap; the await shows that it ends up
        // closed again.
        drawer.openDrawer(Gravity.END);
        tapNavigation(main);
        Host.await(() -> !drawer.isDrawerOpen(Gravity.END));

        app.clearNextStartedActivities();
        main.findViewById(R.id.btn_confirm).performClick();
        assertEquals(PayActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    /** Opening the node drawer fetches the node list that could not be had at the start. */
    @Test
    public void openingNodeDrawerRefreshesNodeList() throws Exception {
        // Logs in by hand and not through Host.logIn, because the key has to be cleared after
        // login finishes and before the main screen starts.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText("alice");
        ((EditText) login.findViewById(R.id.password)).setText("alice123");
        login.findViewById(R.id.btn_login).performClick();
        Host.await(login::isFinishing);
        // While the key is cleared, the main screen starts and its calls settle without a node
        // list. The key is restored before the drawer opens, so the refresh can succeed.
        String key = DES.secretKey;
        DES.secretKey = null;
        MainActivity main = (MainActivity) Host.follow();
        settle();
        DES.secretKey = key;
        View nodes = main.findViewById(R.id.serverlist);
        assertFalse(Host.visibleTexts(nodes).contains("Japan"));

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END);
        Host.await(() -> Host.visibleTexts(nodes).contains("Japan"));
    }

    /** An unknown session (110001) sends the user to the login screen with the server's message. */
    @Test
    public void unknownSessionSendsUserToLogin() throws Exception {
        MainActivity main = Host.logIn("alice", "alice123");
        // The startup calls must be answered first, so none of them is still running when the
        // session ends.
        settle();
        PublicPoast.loginOut();
        Host.await(() -> Host.backend.logouts().contains("alice"));
        app.clearNextStartedActivities();

        // The navigation tap makes a call that the server answers for a session it no longer
        // knows. peek waits for the login screen without taking it from the queue.
        tapNavigation(main);
        Host.await(() -> app.peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertEquals("Your session has ended, please log in again", Host.toastText());
    }

    /** Invite friends shares the store link through a chooser. */
    @Test
    public void inviteSharesStoreLink() throws Exception {
        MainActivity main = Host.logIn("alice", "alice123");
        app.clearNextStartedActivities();
        main.findViewById(R.id.vi_invite_friends).performClick();
        InviteActivity invite = (InviteActivity) Host.follow();
        invite.findViewById(R.id.btn_share).performClick();
        // Share goes through a chooser whose wrapped SEND intent carries the store link as plain
        // text.
        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("market://details?id=com.lordetor.vpn", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Clicks every ImageButton in the toolbar, which is how the navigation button is reached; any
     * other image button there would be clicked too.
     */
    private static void tapNavigation(MainActivity main) {
        ViewGroup bar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Waits until the main client has no running calls, then idles once more, because the last
     * answer reaches the main looper before its call counts as ended.
     */
    private static void settle() throws InterruptedException {
        Dispatcher calls = ((OkHttpClient) NetConfig.getRetrofit().callFactory()).dispatcher();
        Host.await(() -> calls.runningCallsCount() == 0);
        Host.idle();
    }
}
