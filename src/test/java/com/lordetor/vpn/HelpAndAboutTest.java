/*
 * Robolectric tests of the help, contact and about screens: help is reached through a real login
 * and the main menu, while Contact and About are built directly. Taps are checked through the
 * intents the shadows record and through the backend's tallies. The tap, copied and links helpers
 * hold the checks that both info screens share.
 */
package com.lordetor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordetor.vpn.activities.AboutUsActivity;
import com.lordetor.vpn.activities.ContactActivity;
import com.lordetor.vpn.activities.WebActivity;
import com.lordetor.vpn.utils.LocaleHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HelpAndAboutTest {
    @Before
    public void setUp() throws Exception {
        // Runs before each test so the backend, the saved login and the statics start empty; the
        // single view tally asserted in help relies on that.
        Host.prepare();
    }

    /** Help: the server's FAQs, a question counts a view and opens its page, the contact entry. */
    @Test
    public void help() throws Exception {
        Activity main = Host.logIn("alice", "alice123");
        main.findViewById(R.id.ly_vpn_help).performClick();
        Activity help = Host.follow();
        // The list's first child holds one row per question. The await is needed because the
        // questions come from the server on another thread.
        ViewGroup rows = (ViewGroup) ((ViewGroup) help.findViewById(R.id.faqList)).getChildAt(0);
        Host.await(() -> rows.getChildCount() == 3);
        assertEquals(Arrays.asList("How do I connect?", "Why does the connection fail?", "How do I renew my membership?"),
                Host.visibleTexts(rows));
        // The row at index 1 is the second question, whose id is 2, so the backend records one
        // view for id 2 and the started page carries faq/2.html.
        rows.getChildAt(1).performClick();
        Host.await(() -> !Host.backend.faqViews().isEmpty());
        assertEquals(Collections.singletonMap(2, 1), Host.backend.faqViews());
        // The page is read from help's own shadow and not followed, so WebActivity never starts
        // here.
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://api.vpnservice.example/faq/2.html", page.getStringExtra("url"));
        help.findViewById(R.id.tv_contact_us).performClick();
        assertEquals(ContactActivity.class, Host.follow().getClass());
    }

    /**
     * Clicks the view and returns the intent the screen asked to start, or null if it started
     * none. The intent is only recorded, not run.
     */
    private static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Clicks a copy entry, requires the copy toast, and returns the text of the first clip item,
     * which is what the entry put on the clipboard.
     */
    private static String copied(Activity screen, int id) {
        screen.findViewById(id).performClick();
        assertEquals(screen.getString(R.string.copy), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Checks the four entries that Contact and About share: two social links open as VIEW intents,
     * the email entry wraps a SENDTO mailto intent in a chooser, and the last entry copies an id.
     */
    private static void links(Activity screen) {
        Intent facebook = tap(screen, R.id.facebook);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/ExampleVpn", facebook.getDataString());
        Intent twitter = tap(screen, R.id.twitter);
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.com/ExampleVpn", twitter.getDataString());
        Intent chooser = tap(screen, R.id.email);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:service@vpn.example", email.getDataString());
        assertEquals("ExampleVpn_helper", copied(screen, R.id.wx));
    }

    /** Contact and About: the links' intents, ids copied with a toast, the version, the user notice, rating without a store app. */
    @Test
    public void contactAndAbout() throws Exception {
        Activity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        links(contact);
        // Each screen copies its own qq value, so this check stays outside links.
        assertEquals("000000000", copied(contact, R.id.qq));

        // The locale is set before About is built, so the notice link checked below is made under
        // it.
        LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), "ar");
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("2.1.1", ((TextView) about.findViewById(R.id.tv_version_num)).getText().toString());
        links(about);
        assertEquals("100000001", copied(about, R.id.qq));
        assertEquals("market://details?id=com.lordetor.vpn", tap(about, R.id.evaluate_vpn).getDataString());
        Intent notice = tap(about, R.id.user_know);
        assertEquals(WebActivity.class.getName(), notice.getComponent().getClassName());
        assertTrue(notice.getStringExtra("url").endsWith("&langCode=1004"));

        // With activity checking on, Robolectric makes startActivity throw for an intent that
        // nothing resolves; the rating tap must still leave About open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app handles store links
        about.findViewById(R.id.evaluate_vpn).performClick();
        assertFalse(about.isFinishing());
    }
}
