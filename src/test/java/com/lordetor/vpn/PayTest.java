/*
 * Exercises the membership purchase screen: Google Play prices in English and Alipay prices in
 * Simplified Chinese. Each test logs in, sets the locale and opens the pay screen from the main
 * screen. It then waits until two price rows have loaded and the active time reads 720. Helpers
 * read price rows, slide between the perks view and the price view, and follow the rules link.
 * Outcomes are checked against the orders and order checks the backend recorded and against
 * VpnApplication.mActiveTime.
 */
package com.lordetor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.lordetor.vpn.utils.LocaleHelper;
import com.lordetor.vpn.utils.util.IabHelper;
import com.lordetor.vpn.utils.util.Inventory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The payment activity reached through open(); every helper below reads views from it, so
     * open() has to run first in each test.
     */
    private Activity pay;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // Both payment switches are set through class-level calls and could carry over from an
        // earlier test. Resetting them here makes an Alipay payment come back unpaid and a Google
        // Play purchase not complete, unless a test turns them on.
        PayTask.setPaidForTest(false);
        IabHelper.completeNextPurchaseForTest(false);
    }

    private void open(String language) throws Exception {
        Activity main = Host.logIn("alice", "alice123");
        // The locale is set after login but before the pay screen opens, so the screen loads its
        // prices and texts in that language.
        LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), language);
        main.findViewById(R.id.tv_pay).performClick();
        pay = Host.follow();
        // Waiting on both conditions makes sure the price list and the user's remaining time have
        // both arrived before any assertion reads them.
        Host.await(() -> rows(R.id.view2).size() == 2 && VpnApplication.mActiveTime == 720);
    }

    private List<View> rows(int list) {
        // The given list id wraps a single container whose children are the price rows, in display
        // order.
        ViewGroup column = (ViewGroup) ((ViewGroup) pay.findViewById(list)).getChildAt(0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            rows.add(column.getChildAt(i));
        }
        return rows;
    }

    private String price(int row) {
        return ((TextView) rows(R.id.view2).get(row).findViewById(R.id.tv_price)).getText().toString();
    }

    private void slide(int button) {
        pay.findViewById(button).performClick();
        // The buy and back buttons animate a slide; advancing the main looper's clock by one
        // second lets the animation end, so the visibility checks see the final state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private boolean shown(int id) {
        return pay.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String rulesUrl() throws Exception {
        pay.findViewById(R.id.tv_rules).performClick();
        // The rules link starts a new activity, and its "url" extra is returned for the
        // language-code check.
        return Host.follow().getIntent().getStringExtra("url");
    }

    /** Level, intro and Google Play prices, the buy/back slide, the rules page, an unpaid order. */
    @Test
    public void buyMembership() throws Exception {
        open("en");
        assertEquals("VIP", ((TextView) pay.findViewById(R.id.mem_title)).getText().toString());
        // view1 shows the level's perks as visible texts in this order.
        assertEquals(Arrays.asList("All nodes", "No ads", "Up to 3 devices"), Host.visibleTexts(pay.findViewById(R.id.view1)));
        assertEquals("$4.99", price(0));
        assertEquals("$47.9", price(1));
        assertTrue(shown(R.id.view1) && shown(R.id.btn_buy) && !shown(R.id.view2) && !shown(R.id.btn_back));
        slide(R.id.btn_buy);
        assertTrue(shown(R.id.view2) && shown(R.id.btn_back) && !shown(R.id.view1) && !shown(R.id.btn_buy));
        slide(R.id.btn_back);
        assertTrue(shown(R.id.view1) && shown(R.id.btn_buy) && !shown(R.id.view2) && !shown(R.id.btn_back));
        // English is expected to send langCode 1003, the same code languageCodes checks in
        // StartAndLoginTest.
        assertTrue(rulesUrl().endsWith("&langCode=1003"));

        slide(R.id.btn_buy);
        // The purchase does not complete (setUp), yet one order with PriceId 102 is still expected
        // on the backend before the cancelled tip shows. No check is sent and the time stays at
        // 720.
        rows(R.id.view2).get(1).performClick();
        String cancelled = pay.getString(R.string.google_tips_eight);
        Host.await(() -> cancelled.equals(Host.toastText()));
        assertEquals(1, Host.backend.orders().size());
        assertEquals(102, Host.backend.orders().get(0).get("PriceId").getAsInt());
        assertTrue(Host.backend.checks().isEmpty());
        assertEquals(720, VpnApplication.mActiveTime);
    }

    /** A completed Google Play purchase is consumed and checked with the server, which refuses it. */
    @Test
    public void completedPurchaseIsCheckedWithServer() throws Exception {
        open("en");
        slide(R.id.btn_buy);
        // Turning completion on just before the tap makes only this purchase finish on the store
        // side.
        IabHelper.completeNextPurchaseForTest(true);
        rows(R.id.view2).get(0).performClick();
        Host.await(() -> !Host.backend.checks().isEmpty());
        // BackendServer answers every CheckOrder with FAIL and exactly this message, so the toast
        // is the server's refusal and the active time must stay 720.
        Host.await(() -> "Payment not confirmed by the store".equals(Host.toastText()));
        JsonObject check = Host.backend.checks().get(0);
        // The check and the order share a PayNumber, which is how a completed purchase is tied
        // back to the order the app created for it.
        assertEquals(Host.backend.orders().get(0).get("PayNumber").getAsString(), check.get("PayNumber").getAsString());
        assertEquals(101, Host.backend.orders().get(0).get("PriceId").getAsInt());
        assertFalse(check.get("CheckCode").getAsString().isEmpty());
        assertEquals(720, VpnApplication.mActiveTime);
        // A one-element array lets the callback lambda hand the inventory back to the test thread.
        Inventory[] owned = new Inventory[1];
        new IabHelper(pay, "").queryInventoryAsync((result, inventory) -> owned[0] = inventory);
        Host.await(() -> owned[0] != null);
        // No purchase of the month product left in the inventory is taken as proof that the
        // purchase was consumed.
        assertNull(owned[0].getPurchase("standin.vip.month"));
    }

    /** Slip 5.3: the purchase check whose token has expired is sent again after the refresh. */
    @Test
    public void purchaseCheckAfterTokenRefresh() throws Exception {
        open("en");
        slide(R.id.btn_buy);
        IabHelper.completeNextPurchaseForTest(true);
        rows(R.id.view2).get(0).performClick();
        // Real sleeps for up to 15 s until the order exists, so the tokens expire after the order
        // is created and before the purchase check goes out.
        long end = System.currentTimeMillis() + 15000;
        while (Host.backend.orders().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Host.backend.expireTokens();
        // The check that first met the expired token must still arrive, after the token refresh,
        // and carry the PayNumber of the same order.
        Host.await(() -> Host.backend.checks().size() == 1);
        assertEquals(Host.backend.orders().get(0).get("PayNumber").getAsString(),
                Host.backend.checks().get(0).get("PayNumber").getAsString());
    }

    /** Simplified Chinese: Alipay prices; unpaid adds no time, paid shows success and asks the time again. */
    @Test
    public void alipayInSimplifiedChinese() throws Exception {
        open("zh");
        // Alipay prices are shown in yuan with one decimal place.
        assertEquals("￥30.0", price(0));
        assertEquals("￥288.0", price(1));
        assertTrue(rulesUrl().endsWith("&langCode=1001"));
        slide(R.id.btn_buy);
        // The toast count is taken before the unpaid attempt, to prove below that this attempt
        // shows no toast.
        int toasts = ShadowToast.shownToastCount();
        // Raising the backend user's remaining time to 1464 means the time only reaches 1464 if
        // the app asks for the user info again after a paid order.
        Host.backend.user("alice").VipRemainTime = 1464;
        rows(R.id.view2).get(0).performClick();
        // One entry under the log tag "test" is the signal the test uses that the unpaid payment
        // has returned; idle() then lets any follow-up work run before the counts are compared.
        Host.await(() -> ShadowLog.getLogsForTag("test").size() == 1);
        Host.idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(720, VpnApplication.mActiveTime);
        PayTask.setPaidForTest(true);
        rows(R.id.view2).get(1).performClick();
        Host.await(() -> VpnApplication.mActiveTime == 1464);
        assertEquals(pay.getString(R.string.google_tips_ten), Host.toastText());
        // The two Alipay orders carry PriceIds 201 and 202 in the order the rows were tapped. The
        // empty checks list shows Alipay payments send no CheckOrder.
        assertEquals(Arrays.asList(201, 202), Arrays.asList(Host.backend.orders().get(0).get("PriceId").getAsInt(),
                Host.backend.orders().get(1).get("PriceId").getAsInt()));
        assertTrue(Host.backend.checks().isEmpty());
    }
}
