/*
 * Covers start-up routing, login, token renewal, the DES wire format and the request language
 * codes. Tests run the real activities under Robolectric and read back what was saved through
 * SharedPreferencesHelper and AccountUtil. The in-memory TokenModel and
 * VpnApplication.baseUserInfo outlive a single activity, so tests clear or overwrite them to act
 * out a new process or a stale value. The DES test rebuilds the cipher with the JDK to compare
 * against DES.encrypt. It then wraps the app's Retrofit client with an interceptor to see the raw
 * bodies on the wire.
 */
package com.lordetor.vpn;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lordetor.vpn.activities.LoginActivity;
import com.lordetor.vpn.activities.MainActivity;
import com.lordetor.vpn.activities.SplashActivity;
import com.lordetor.vpn.models.LoginModle;
import com.lordetor.vpn.models.TokenModel;
import com.lordetor.vpn.net.API;
import com.lordetor.vpn.net.BaseModel;
import com.lordetor.vpn.net.NetConfig;
import com.lordetor.vpn.net.Request;
import com.lordetor.vpn.utils.AccountUtil;
import com.lordetor.vpn.utils.DES;
import com.lordetor.vpn.utils.LocaleHelper;
import com.lordetor.vpn.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import okhttp3.OkHttpClient;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    /** The first start opens login; after logging in, a new start restores the token and opens the main screen. */
    @Test
    public void startOpensLoginThenMainScreenWithRestoredToken() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no saved user the splash finishes at once, and the activity it started is expected
        // to be login.
        assertTrue(splash.isFinishing());
        assertTrue(Host.follow() instanceof LoginActivity);

        Host.logIn("alice", "alice123");
        String saved = SharedPreferencesHelper.getToken().getToken();
        // Clearing the in-memory token and user info acts out a new process, so the second splash
        // must reload the token from preferences. The equality check below proves it did.
        TokenModel.setTokenModel(null);
        VpnApplication.baseUserInfo = null;
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(saved, TokenModel.getTokenModel().getToken());
        assertTrue(Host.follow() instanceof MainActivity);
    }

    /** A login saves the user with the typed password and the account, and opens the main screen in a cleared task. */
    @Test
    public void logInSavesUserAndAccountAndOpensMainScreen() throws Exception {
        // A leftover user from an earlier session must be replaced by the login answer; the
        // nickname check below fails if it was kept.
        LoginModle stale = new LoginModle();
        stale.setNickName("Bob");
        VpnApplication.baseUserInfo = stale;

        MainActivity main = Host.logIn("alice", "alice123");
        LoginModle saved = SharedPreferencesHelper.getUserInfo();
        // BackendServer's user JSON leaves out Pwd, so the saved password can only come from what
        // was typed into the form.
        assertEquals("alice123", saved.getPwd());
        assertEquals("Alice", saved.getNickName());
        // UserAc is the session key from the login answer; an empty one would break every later
        // user request.
        assertFalse(saved.getUserAc().isEmpty());
        assertEquals(1, AccountUtil.getAccountList().size());
        assertEquals("alice", AccountUtil.getAccountList().get(0).getAccount());
        // The raw USER_INFO entry under "UserAccount" is expected to be JSON that holds the
        // password as typed.
        assertTrue(SharedPreferencesHelper.read(SharedPreferencesHelper.USER_INFO, "UserAccount", "")
                .contains("\"Password\":\"alice123\""));
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both bits checks that NEW_TASK and CLEAR_TASK are both set while allowing
        // other flags.
        assertEquals(cleared, main.getIntent().getFlags() & cleared);
        assertEquals("Alice", ((TextView) main.findViewById(R.id.tv_nickName)).getText().toString());
    }

    /** Login refusals: the server's message for a wrong password, a warning for an empty field, a network warning for an unreadable answer. */
    @Test
    public void logInRefusalsStayOnLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText account = login.findViewById(R.id.account);
        EditText password = login.findViewById(R.id.password);

        account.setText("alice");
        password.setText("wrong-pwd");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password is refused by the server, and its message is shown unchanged as the
        // toast.
        Host.await(() -> "Wrong account or password".equals(Host.toastText()));

        account.setText("");
        password.setText("alice123");
        login.findViewById(R.id.btn_login).performClick();
        // The empty account is refused in the activity itself; idle() lets the toast post before
        // it is read.
        Host.idle();
        assertEquals(login.getString(R.string.error_field_required), Host.toastText());

        account.setText("alice");
        // With a different key, BackendServer can't decrypt the request and answers FAIL encrypted
        // under its own key. The app can't read that answer, so it shows the network warning
        // instead.
        DES.secretKey = "Wrong123";
        login.findViewById(R.id.btn_login).performClick();
        Host.await(() -> login.getString(R.string.warning_info).equals(Host.toastText()));

        password.setText("");
        login.findViewById(R.id.btn_login).performClick();
        Host.idle();
        assertEquals(login.getString(R.string.error_field_required), Host.toastText());
        // After all four refusals the login screen stays open and neither a user nor an account
        // has been saved.
        assertFalse(login.isFinishing());
        assertNull(SharedPreferencesHelper.getUserInfo());
        assertTrue(AccountUtil.getAccountList().isEmpty());
    }

    /** A token the server expired mid-session, or one near its deadline, is renewed, saved, and the call still succeeds. */
    @Test
    public void expiredTokenIsRenewedSavedAndCallRetried() throws Exception {
        MainActivity main = Host.logIn("alice", "alice123");
        Host.await(() -> VpnApplication.mActiveTime == 720);
        String first = TokenModel.getTokenModel().getToken();
        assertEquals(first, SharedPreferencesHelper.getToken().getToken());

        // expireTokens sets every deadline to 0, so the next call gets TOKEN_INVALID. mActiveTime
        // is set to -1 first so that seeing 720 again proves the repeated call succeeded.
        Host.backend.expireTokens();
        VpnApplication.mActiveTime = -1;
        main.getUserInfo();
        Host.await(() -> VpnApplication.mActiveTime == 720);
        String renewed = TokenModel.getTokenModel().getToken();
        assertNotEquals(first, renewed);
        // The renewed token must also be written through to preferences, or a restart would bring
        // back the dead one.
        assertEquals(renewed, SharedPreferencesHelper.getToken().getToken());

        // A deadline one minute ahead is expected to count as near expiry, so the app should renew
        // before sending without any server refusal. isExpire being false afterwards shows the new
        // deadline is further out.
        TokenModel.getTokenModel().setDeadline(System.currentTimeMillis() + 60000);
        VpnApplication.mActiveTime = -1;
        main.getUserInfo();
        Host.await(() -> VpnApplication.mActiveTime == 720 && !renewed.equals(TokenModel.getTokenModel().getToken()));
        assertEquals(TokenModel.getTokenModel().getToken(), SharedPreferencesHelper.getToken().getToken());
        assertFalse(TokenModel.getTokenModel().isExpire());
    }

    /** NetConfig sends DES text (Base64, the shared key) and reads the server's encrypted answer. */
    @Test
    public void netConfigSpeaksDesOnTheWire() throws Exception {
        String json = "{\"Message\":\"Grüße\"}";
        // The expected text is built with the JDK alone: DES/ECB/PKCS5Padding with the same 8-byte
        // key, then Base64. The non-ASCII JSON checks UTF-8 handling both ways.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("St4ndIn8".getBytes(UTF_8))));
        assertEquals(Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(UTF_8))), DES.encrypt(json));
        assertEquals(json, DES.decrypt(DES.encrypt(json)));

        List<String> wire = new ArrayList<>();
        // A network interceptor on a copy of the app's client sees the bodies as they go out and
        // come in. peekBody reads up to 65536 bytes (1 << 16) of the answer without consuming it,
        // so Retrofit can still parse the response.
        OkHttpClient client = ((OkHttpClient) NetConfig.getRetrofit().callFactory()).newBuilder()
                .addNetworkInterceptor(chain -> {
                    Buffer sent = new Buffer();
                    chain.request().body().writeTo(sent);
                    wire.add(sent.readUtf8());
                    okhttp3.Response response = chain.proceed(chain.request());
                    wire.add(response.peekBody(1 << 16).string());
                    return response;
                }).build();
        BaseModel<TokenModel> answer = NetConfig.getRetrofit().newBuilder().client(client).build()
                .create(API.Token.class).getToken(new Request<>(new API.Token.App())).execute().body();
        assertTrue(answer.isSuccess());
        assertFalse(answer.getBody().getToken().isEmpty());
        // Neither body starts with "{", so both travel encrypted; BackendServer answers in plain
        // JSON only when the request itself was plain.
        assertFalse(wire.get(0).startsWith("{"));
        // Decrypting the captured request shows the app secret that BackendServer compares before
        // it hands out a token.
        assertTrue(DES.decrypt(wire.get(0)).contains("\"AppSecret\":\"standin-app-secret\""));
        assertFalse(wire.get(1).startsWith("{"));
    }

    /** The language codes the requests carry: zh 1001, hk 1002, en 1003, ar 1004, any other 1003. */
    @Test
    public void languageCodes() {
        Application app = RuntimeEnvironment.getApplication();
        // "fr" has no code of its own and is expected to fall back to 1003. The language is passed
        // as the assert message, so a failure names it.
        String[] languages = {"zh", "hk", "en", "ar", "fr"};
        int[] codes = {1001, 1002, 1003, 1004, 1003};
        for (int i = 0; i < languages.length; i++) {
            LocaleHelper.setLocale(app, languages[i]);
            assertEquals(languages[i], codes[i], LocaleHelper.getLanguageCode(app));
        }
    }
}
