/*
 * Checks the app-update offer and the in-app language switch. UpdataAPPDialog keeps a shared
 * instance in a static "dialog" field, which setUp clears by reflection so each test builds a
 * fresh dialog. The update tests set the backend's UpdateStatus, let poastUpdate save the result
 * through SharedPreferencesHelper, and press the dialog's buttons. The language test cycles
 * through four languages, checking each time the current language's mark, the request header code,
 * the restart intent and a translated label.
 */
package com.lordetor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetor.vpn.activities.ChangeLanguageActivity;
import com.lordetor.vpn.activities.MainActivity;
import com.lordetor.vpn.activities.SplashActivity;
import com.lordetor.vpn.dialogs.UpdataAPPDialog;
import com.lordetor.vpn.models.UpdateModel;
import com.lordetor.vpn.net.Request;
import com.lordetor.vpn.utils.DES;
import com.lordetor.vpn.utils.LocaleHelper;
import com.lordetor.vpn.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.strongswan.android.data.VpnProfileDataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndLanguageTest {
    /**
     * Records the activities the app starts; clearing it before a click lets the next started
     * activity be read as that click's result.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // The field is static (set on null), so a dialog left by an earlier test would otherwise
        // be what getInstance returns.
        Field shared = UpdataAPPDialog.class.getDeclaredField("dialog");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    /** The check at the start is saved and the next main screen offers the update. */
    @Test
    public void updateCheckIsSavedAndOffered() throws Exception {
        Host.logIn("alice", "alice123");
        Host.await(() -> SharedPreferencesHelper.getUpdateInfo() != null);
        UpdateModel saved = SharedPreferencesHelper.getUpdateInfo();
        // Status 1 is the case the test expects to be offered with a "later" choice; the content
        // holds several items separated by ";".
        assertEquals(1, saved.getUpdateStatus());
        assertEquals("Faster node choice;Bug fixes", saved.getUpdateContent());

        SharedPreferencesHelper.clearCache(SharedPreferencesHelper.UPDATE);
        // poastUpdate runs with DES.secretKey set to null and must still save the update info; the
        // key is restored afterwards for the rest of the test.
        String key = DES.secretKey;
        DES.secretKey = null;
        UpdataAPPDialog.poastUpdate();
        Host.await(() -> SharedPreferencesHelper.getUpdateInfo() != null);
        DES.secretKey = key;

        // A new main screen is expected to show the saved update as a cancelable dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        UpdataAPPDialog dialog = UpdataAPPDialog.getInstance();
        assertTrue(dialog.getDialog().isShowing() && dialog.isCancelable());
        // The ";"-separated content is expected as one row per item in msgList.
        assertEquals(Arrays.asList("Faster node choice", "Bug fixes"),
                Host.visibleTexts(dialog.getView().findViewById(R.id.msgList)));
        app.clearNextStartedActivities();
        dialog.getView().findViewById(R.id.btn_updata).performClick();
        Intent open = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The update button opens the store page through a market URI carrying the app's package
        // name.
        assertEquals("market://details?id=com.lordetor.vpn", open.getDataString());
        dialog.getView().findViewById(R.id.btn_later).performClick();
        Host.idle();
        // "Later" dismisses the dialog; after idle() the fragment is no longer added.
        assertFalse(dialog.isAdded());
    }

    /** A forced update hides "later"; with no update the menu entry says so. */
    @Test
    public void forcedUpdateHidesLaterAndNoUpdateIsTold() throws Exception {
        // Set before login, so the update check made at start already sees status 2.
        Host.backend.setUpdateStatus(2);
        MainActivity main = Host.logIn("alice", "alice123");
        Host.await(() -> UpdataAPPDialog.getType() == 2);
        main.findViewById(R.id.ly_updata).performClick();
        Host.idle();
        UpdataAPPDialog dialog = UpdataAPPDialog.getInstance();
        assertTrue(dialog.getDialog().isShowing());
        // A forced update can't be cancelled, and its "later" button is gone rather than just
        // invisible.
        assertFalse(dialog.isCancelable());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.btn_later).getVisibility());

        // Status 0 plus a cleared cache makes the next check report no update; the wait ends once
        // the dialog's type is 0.
        Host.backend.setUpdateStatus(0);
        SharedPreferencesHelper.clearCache(SharedPreferencesHelper.UPDATE);
        UpdataAPPDialog.poastUpdate();
        Host.await(() -> UpdataAPPDialog.getType() == 0);
        main.findViewById(R.id.ly_updata).performClick();
        // With type 0 the menu entry only shows the no_update toast instead of a dialog.
        assertEquals(main.getString(R.string.no_update), Host.toastText());
    }

    /** Each language choice clears cached data and restarts the main screen in that language. */
    @Test
    public void languageChoiceRestartsMainScreenInThatLanguage() throws Exception {
        MainActivity main = Host.logIn("bob", "bob12345");
        Host.await(() -> SharedPreferencesHelper.getUpdateInfo() != null && !profiles().isEmpty());
        // Each choice holds the language, its expected LanguageCode and the pay label in that
        // language. The order zh, hk, ar, en ends back on English.
        String[][] choices = {
                {"zh", "1001", "购买会员"}, {"hk", "1002", "購買會員"}, {"ar", "1004", "شراء العضوية"},
                {"en", "1003", "Buy membership"}};
        int[] rows = {R.id.tv_language_rcn, R.id.tv_language_wcn, R.id.tv_language_alb, R.id.tv_language_english};
        // Mark views in the same order as the language rows; img_lg2 belongs to English, the
        // language the app starts in.
        int[] marks = {R.id.img_lg3, R.id.img_lg4, R.id.img_lg1, R.id.img_lg2};
        // Tracks the mark that should currently be shown, starting with English.
        int marked = R.id.img_lg2;
        for (int i = 0; i < choices.length; i++) {
            app.clearNextStartedActivities();
            main.findViewById(R.id.btn_change_language).performClick();
            ChangeLanguageActivity language = (ChangeLanguageActivity) Host.follow();
            for (int mark : marks) {
                ImageView check = language.findViewById(mark);
                // Only the current language's mark should hold a drawable; every other mark view
                // must be empty.
                assertEquals(mark == marked, check.getDrawable() != null);
            }
            assertEquals(R.drawable.ic_check,
                    shadowOf(((ImageView) language.findViewById(marked)).getDrawable()).getCreatedFromResId());

            language.findViewById(rows[i]).performClick();
            assertTrue(language.isFinishing());
            // Clearing the saved update info and the VPN profiles is checked only after the first
            // change, when both are known to have been filled.
            if (i == 0) {
                assertNull(SharedPreferencesHelper.getUpdateInfo());
                assertTrue(profiles().isEmpty());
            }
            // The request header must carry the new language code as soon as the choice is made,
            // before any restart.
            assertEquals(Integer.parseInt(choices[i][1]), Request.HEADER.getHeader().LanguageCode);
            Intent restart = app.peekNextStartedActivity();
            // Exact equality here, unlike the masked check in StartAndLoginTest, so no other flag
            // may be set on the restart intent.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
            main = (MainActivity) Host.follow();
            if (i == 0) { // the next start, as after the process ended, keeps the choice
                // Calling the application's onCreate again and starting from the splash acts out a
                // new process; code 1001 must come back from storage, not from memory.
                RuntimeEnvironment.getApplication().onCreate();
                Robolectric.buildActivity(SplashActivity.class).setup();
                main = (MainActivity) Host.follow();
                assertEquals(Integer.parseInt(choices[i][1]), LocaleHelper.getLanguageCode(main));
            }
            assertEquals(choices[i][2], ((TextView) main.findViewById(R.id.tv_pay)).getText().toString());
            // The language just chosen becomes the one whose mark the next round expects.
            marked = marks[i];
        }
    }

    private static List<?> profiles() {
        // Opens the app's profile store, reads every profile and closes it again on each call, so
        // the count reflects the store at that moment.
        VpnProfileDataSource source = new VpnProfileDataSource(RuntimeEnvironment.getApplication());
        source.open();
        List<?> all = source.getAllVpnProfiles();
        source.close();
        return all;
    }
}
