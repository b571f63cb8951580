/*
 * Opens the account screen through a real login and the main menu's account entry, then checks
 * what it shows, the password change, the email change, the verification resend and logout. setUp
 * keeps an ActivityController so a test can pause and resume the screen. change follows the screen
 * an entry starts, confirm types into that screen's input and taps confirm, and account compares
 * the stored account list as JSON.
 */
package com.lordetor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordetor.vpn.activities.LoginActivity;
import com.lordetor.vpn.activities.MyInfoActivity;
import com.lordetor.vpn.activities.SplashActivity;
import com.lordetor.vpn.models.LoginModle;
import com.lordetor.vpn.utils.AccountUtil;
import com.lordetor.vpn.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {
    /**
     * A controller and not the activity, so changeEmail can run pause and resume on it.
     */
    private ActivityController<MyInfoActivity> info;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Host.logIn("alice", "alice123").findViewById(R.id.ly_logined).performClick();
        // Builds the account screen from the intent the main screen started, because Host.follow
        // would not hand it back as a controller.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        info = Robolectric.buildActivity(MyInfoActivity.class, next).setup();
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Activity change(int entry) throws Exception {
        info.get().findViewById(entry).performClick();
        return Host.follow();
    }

    /**
     * Both change screens use the new_pwd field and the confirm_pwd button. The idle lets local
     * checks show their toast before the assertion.
     */
    private void confirm(Activity change, String value) {
        ((EditText) change.findViewById(R.id.new_pwd)).setText(value);
        change.findViewById(R.id.confirm_pwd).performClick();
        Host.idle();
    }

    /**
     * The exact JSON means the saved list holds one account with these two fields, so a change
     * must replace the entry and not add one.
     */
    private void account(String name, String password) {
        assertEquals("[{\"Account\":\"" + name + "\",\"Password\":\"" + password + "\"}]",
                new Gson().toJson(AccountUtil.getAccountList()));
    }

    /** Name and email shown; the password change: length rule, server change, saved user and account. */
    @Test
    public void myInfoAndPasswordChange() throws Exception {
        assertEquals("Alice", text(info.get(), R.id.tv_name));
        assertEquals("alice@example.com", text(info.get(), R.id.tv_email));
        // Read before the change, to show that saving a new password comes with a new UserAc
        // value.
        String oldUserAc = SharedPreferencesHelper.getUserInfo().getUserAc();
        Activity change = change(R.id.btn_password_ly);
        assertEquals("alice123", text(change, R.id.old_pwd));
        // Three characters fail the length rule and only bring a toast.
        confirm(change, "abc");
        assertEquals(change.getString(R.string.error_invalid_password), Host.toastText());
        confirm(change, "secret99");
        // The server answers on another thread, so the test waits for the screen to finish before
        // it checks the server, the saved user and the account list.
        Host.await(change::isFinishing);
        assertEquals(change.getString(R.string.change_pwd_sucs), Host.toastText());
        assertEquals("secret99", Host.backend.user("alice").Pwd);
        LoginModle saved = SharedPreferencesHelper.getUserInfo();
        assertEquals("secret99", saved.getPwd());
        assertNotEquals(oldUserAc, saved.getUserAc());
        account("alice", "secret99");
    }

    /** Email change: the hint, the two checks, the server's refusal, then saved user, account and screen updated. */
    @Test
    public void changeEmail() throws Exception {
        Activity change = change(R.id.btn_email_ly);
        // The email screen reuses the password screen's input, shown with the new-email hint.
        assertEquals(change.getString(R.string.new_email), ((EditText) change.findViewById(R.id.new_pwd)).getHint().toString());
        assertEquals("alice@example.com", text(change, R.id.old_pwd));
        // A value without an @ is refused as required; the current email itself only brings a
        // warning.
        confirm(change, "alice.example.com");
        assertEquals(change.getString(R.string.error_field_required), Host.toastText());
        confirm(change, "alice@example.com");
        assertEquals(change.getString(R.string.change_email_warning), Host.toastText());
        // Gives the other account this email on the server, so the next change is refused with the
        // server's message and the screen stays open.
        Host.backend.user("bob").Email = "bob@example.com";
        confirm(change, "bob@example.com");
        Host.await(() -> "This email is used by another account".equals(Host.toastText()));
        assertFalse(change.isFinishing());
        confirm(change, "alice@new.example");
        Host.await(change::isFinishing);
        assertEquals("alice@new.example", Host.backend.user("alice").Email);
        assertEquals("alice@new.example", SharedPreferencesHelper.getUserInfo().getEmail());
        // The account entry now holds the new email, with the password unchanged.
        account("alice@new.example", "alice123");
        info.pause().resume();
        assertEquals("alice@new.example", text(info.get(), R.id.tv_email));
    }

    /** The verification email: 60 s countdown between sends, and slip 5.4: a fourth send only warns. */
    @Test
    public void resendVerificationEmail() throws Exception {
        TextView button = info.get().findViewById(R.id.btn_email);
        for (int sent = 1; sent <= 3; sent++) {
            // checkedPerformClick fails the test if the button cannot be clicked. One second later
            // the countdown reads 59s and the button stays disabled for the rest of the countdown.
            shadowOf(button).checkedPerformClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("59s", button.getText().toString());
            assertFalse(button.isEnabled());
            int expected = sent;
            Host.await(() -> Host.backend.outbox().size() == expected);
            // Sixty more seconds end the countdown, and the button is enabled again with the
            // resend text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertTrue(button.isEnabled());
            assertEquals(info.get().getString(R.string.send_agin), button.getText().toString());
        }
        // A fourth tap only brings the email intro toast: no mail is sent and the button stays
        // enabled.
        shadowOf(button).checkedPerformClick();
        Host.idle();
        assertEquals(info.get().getString(R.string.email_intro), Host.toastText());
        assertTrue(button.isEnabled());
        assertEquals(3, Host.backend.outbox().size());
        assertEquals("alice@example.com", Host.backend.outbox().get(2).get("Email").getAsString());
    }

    /** Slip 5.5: logging out tells the server, clears the saved user and a new start shows login. */
    @Test
    public void logOut() throws Exception {
        info.get().findViewById(R.id.btn_login_out).performClick();
        Host.await(() -> Host.backend.logouts().contains("alice"));
        assertNull(SharedPreferencesHelper.getUserInfo());
        assertNull(VpnApplication.baseUserInfo);
        assertEquals(LoginActivity.class, Host.follow().getClass());
        // A fresh start from the splash screen also goes to login, since no saved user is left.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class, Host.follow().getClass());
    }
}
