/*
 * Drives the main screen's node drawer under Robolectric. The first test writes a VPN profile into
 * the strongSwan store before logging in. It then expects that profile to connect and be listed
 * after the smart entry. A pull gesture should reload the node list from the server, and a tapped
 * row should reconnect and take the check mark. Every helper walks the same rows through `main`,
 * so a test must assign `main` before calling any of them.
 */
package com.lordetor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetor.vpn.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NodeListTest {
    /**
     * Set by each test from Host.logIn; rows(), names() and checks() all look their views up in
     * this activity, so they fail if it is still null.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    /** Stored nodes with the smart entry first, a pull refreshes them, a chosen node connects and gets the check mark. */
    @Test
    public void listRefreshesAndChosenNodeConnectsWithCheckMark() throws Exception {
        // Builds the profile and inserts it through the same store class the app reads, opening
        // and closing the store around the single insert.
        VpnProfile stored = new VpnProfile();
        stored.setName("Stored");
        stored.setGateway("127.0.0.3");
        VpnProfileDataSource store = new VpnProfileDataSource(RuntimeEnvironment.getApplication()).open();
        store.insertProfile(stored);
        store.close();
        main = Host.logIn("alice", "alice123");
        Host.awaitWithAnswers(() -> Host.vpnState.getState() == State.CONNECTED);
        // The first connection after login is expected to use the stored profile, before any
        // server list has been shown.
        assertEquals("Stored", Host.vpnState.getProfile().getName());
        main.findViewById(R.id.vi_node).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        String smart = main.getString(R.string.vpn_smart_node);
        assertEquals(Arrays.asList(smart, "Stored"), names());
        // Index 0 is the smart entry and index 1 the stored node, which holds the mark because it
        // is the one connected.
        assertEquals(Arrays.asList(false, true), checks());

        View swipe = main.findViewById(R.id.right_draw);
        // 200 dp turned into pixels with the display density (400 px at density 2.0), so the drag
        // is long enough on any emulated screen.
        float pull = 200 * main.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // A down, a move halfway and an up at the full distance share the down time t and are 50
        // and 100 ms later, so the view receives them as one downward drag.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 10 + pull / 2, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 10 + pull, 0));
        // After the refresh the list is expected to hold the smart entry plus the four server
        // nodes, with the stored entry gone.
        Host.await(() -> names().size() == 5);
        assertEquals(Arrays.asList(smart, "United States", "Japan", "China", "Germany"), names());
        // The mark is expected on the third row while the connection made earlier is still up.
        assertEquals(Arrays.asList(false, false, true, false, false), checks());

        // Row 1 is the first server node after the smart entry; the wait below passes only once
        // the connection is back up on gateway 127.0.0.2.
        rows().get(1).performClick();
        Host.await(() -> Host.vpnState.getState() == State.CONNECTED
                && "127.0.0.2".equals(Host.vpnState.getProfile().getGateway()));
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        // Besides closing the drawer, the tapped row is expected to be selected and the mark to
        // move from index 2 to index 1.
        assertTrue(rows().get(1).isSelected());
        assertEquals(Arrays.asList(false, true, false, false, false), checks());
    }

    /** Each row's image arrives through Glide: the smart entry's from the app's resources, the flags from the server. */
    @Test
    public void rowImagesArrive() throws Exception {
        main = Host.logIn("alice", "alice123");
        // Waiting for five rows first keeps the image check from passing on a list that is still
        // short.
        Host.await(() -> names().size() == 5);
        // Returns false as soon as one row's img_country has no drawable, so a single missing
        // image keeps the wait going.
        Host.await(() -> {
            for (View row : rows()) {
                if (((ImageView) row.findViewById(R.id.img_country)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    private List<View> rows() {
        // The serverlist view wraps a single container whose children are the rows, taken here in
        // display order.
        ViewGroup list = (ViewGroup) ((ViewGroup) main.findViewById(R.id.serverlist)).getChildAt(0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (View row : rows()) {
            // Reads each row's tv_vpn_name text, in the same order as rows(), so the lists can be
            // compared index by index.
            names.add(((TextView) row.findViewById(R.id.tv_vpn_name)).getText().toString());
        }
        return names;
    }

    private List<Boolean> checks() {
        List<Boolean> checks = new ArrayList<>();
        for (View row : rows()) {
            // ImageView keeps the id last passed to setImageResource in its private field
            // mResource and has no public getter for it, so reflection reads it; a row counts as
            // checked only when that id is R.drawable.ic_check.
            int shown = ReflectionHelpers.getField(row.findViewById(R.id.img_vpn_delay), "mResource");
            checks.add(shown == R.drawable.ic_check);
        }
        return checks;
    }
}
