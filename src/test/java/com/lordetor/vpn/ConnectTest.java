/*
 * Robolectric tests of connecting from the main screen: setUp logs a user in and waits until the
 * start-up connection is up and the backend holds a record of it. A watcher on the state text logs
 * each text with the state button's enabled flag, and distinct folds repeats so tests compare the
 * sequence of states. The helpers replace the stored nodes, make the next started connection's
 * gateway unresolvable, and find the failure report the backend got.
 */
package com.lordetor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordetor.vpn.activities.MainActivity;
import com.lordetor.vpn.widgets.WavesView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService.ErrorState;
import org.strongswan.android.logic.VpnStateService.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * Each entry is the state text, a space and the button's enabled flag, the same form seen
     * builds for comparison.
     */
    private final List<String> shown = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        main = Host.logIn("alice", "alice123");
        ((TextView) main.findViewById(R.id.tv_state)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Runs after each change of the state text, so entries keep the order in which the
                // screen showed them.
                shown.add(s + " " + main.findViewById(R.id.btn_state).isEnabled());
            }
        });
        // Waits for both the connected state and at least one backend record, so each test starts
        // connected with the start-up report already stored.
        Host.awaitWithAnswers(() -> Host.vpnState.getState() == State.CONNECTED && !Host.backend.records().isEmpty());
    }

    /** The start connects to the best non-CN node, shows and reports it; a tap disconnects. */
    @Test
    public void startConnectsToBestNodeAndTapDisconnects() throws Exception {
        String gateway = Host.vpnState.getProfile().getGateway();
        // Either of the two non-CN nodes may measure best, so both gateways are accepted.
        assertTrue(gateway, Arrays.asList("127.0.0.2", "127.0.0.3").contains(gateway));
        assertEquals(Arrays.asList(seen(R.string.state_connecting, false), seen(R.string.state_connected, true)),
                distinct(shown));
        assertEquals(WavesView.State.KEEP, wave());
        JsonObject record = Host.backend.records().get(0);
        assertEquals(gateway, record.get("VpnIp").getAsString());
        assertEquals(0, record.get("ConnectStatus").getAsInt());
        assertEquals(1, Host.backend.user("alice").ConnectingCount);

        main.findViewById(R.id.btn_state).performClick();
        Host.await(() -> Host.vpnState.getState() == State.DISABLED);
        assertEquals(text(R.string.state_disabled), state());
        assertEquals(WavesView.State.PREPARE, wave());
    }

    /**
     * A best node that fails falls back to the next, never to a CN node, and to a node that doesn't
     * answer pings only last; with none left the failure shows and is reported.
     */
    @Test
    public void failedBestNodeFallsBackToNextNonCnNode() throws Exception {
        // The German node cannot resolve, so it answers no ping and must come last; the CN node
        // must never be tried, leaving the other two for the first two attempts.
        disconnectAndStore(node("Germany", "dead.node.invalid", "DE"), node("China", "127.0.0.4", "CN"),
                node("United States", "127.0.0.2", "US"), node("Japan", "127.0.0.3", "JP"));
        shown.clear();

        main.findViewById(R.id.btn_state).performClick();
        // Each failPending lets one started connection fail; after two, only the unresolvable node
        // is left, and its failure is the one reported.
        String first = failPending();
        String second = failPending();
        Host.await(() -> text(R.string.error_unreachable).equals(state()));
        assertEquals(new HashSet<>(Arrays.asList("127.0.0.2", "127.0.0.3")), new HashSet<>(Arrays.asList(first, second)));
        assertEquals(Arrays.asList(seen(R.string.state_connecting, false), seen(R.string.error_unreachable, true)),
                distinct(shown));
        assertEquals(WavesView.State.ERROR, wave());
        assertEquals("dead.node.invalid", failure().get("VpnIp").getAsString());
        // ConnectingCount stays 1 after this second start and its fallbacks, the same as after the
        // start-up connection.
        assertEquals(1, Host.backend.user("alice").ConnectingCount);
    }

    /** With no node stored, a node list the server refuses, or a token it won't renew, ends disconnected. */
    @Test
    public void refusedNodeListEndsDisconnected() throws Exception {
        disconnectAndStore();
        JsonObject app = ((JsonObject) ReflectionHelpers.getField(Host.backend, "data")).getAsJsonObject("App");
        app.addProperty("EffectiveTime", -1); // a renewed token is as stale, so the list is refused
        Host.backend.expireTokens();
        for (String secret : new String[]{"standin-app-secret", "changed"}) { // then no token is renewed
            app.addProperty("AppSecret", secret);
            shown.clear();
            main.findViewById(R.id.btn_state).performClick();
            // Ends once the last entry is the disabled state with the button enabled, after at
            // least one other entry.
            Host.awaitWithAnswers(() -> shown.size() > 1 && shown.get(shown.size() - 1).equals(seen(R.string.state_disabled, true)));
            assertEquals(seen(R.string.state_connecting, false), shown.get(0));
        }
        // Only the last toast is checked, so this proves the generic warning after the final
        // round.
        assertEquals(text(R.string.warning_info), Host.toastText());
    }

    /** A chosen node that fails ends in the failed state, without falling back. */
    @Test
    public void chosenDeadNodeFailsWithoutFallback() throws Exception {
        // The broadcast carries the profile itself under "VpnProfile"; after it fails, no stored
        // node may be tried.
        main.sendBroadcast(new Intent("VPNConnectBroadcast")
                .putExtra("VpnProfile", node("Germany", "dead.node.invalid", "DE")));
        Host.await(() -> text(R.string.error_unreachable).equals(state()));
        // Idling after the failed state gives any fallback the chance to run, so the gateway check
        // below shows none did.
        Host.idle();
        assertEquals("dead.node.invalid", Host.vpnState.getProfile().getGateway());
        assertEquals(ErrorState.UNREACHABLE, Host.vpnState.getErrorState());
        assertTrue(main.findViewById(R.id.btn_state).isEnabled());
        assertEquals("dead.node.invalid", failure().get("VpnIp").getAsString());
    }

    /** Taps to disconnect, then leaves only these nodes stored. */
    private void disconnectAndStore(VpnProfile... nodes) throws InterruptedException {
        main.findViewById(R.id.btn_state).performClick();
        Host.await(() -> Host.vpnState.getState() == State.DISABLED);
        // The node store is emptied and refilled directly, so the next tap sees only the given
        // nodes.
        VpnProfileDataSource store = new VpnProfileDataSource(main).open();
        store.deleteAllVpnProfile();
        for (VpnProfile node : nodes) {
            store.insertProfile(node);
        }
        store.close();
    }

    /** Lets the node of the connection the app just started go down before CharonVpnService reaches it. */
    private String failPending() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Polls the started services for up to 15 seconds, idling the main looper so the app can
        // get as far as starting its service.
        long end = System.currentTimeMillis() + 15000;
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()) == null
                || !CharonVpnService.class.getName().equals(start.getComponent().getClassName())) {
            assertTrue("no connection started", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The start intent names the profile by its row id in the node store.
        long id = start.getLongExtra("_id", -1);
        VpnProfileDataSource store = new VpnProfileDataSource(app).open();
        String gateway = store.getVpnProfile(id).getGateway();
        store.close();
        // The row's gateway is rewritten in the database beneath the data source, so the service
        // reads an unresolvable host while the test still returns the gateway the app chose.
        ContentValues dead = new ContentValues();
        dead.put("gateway", "dead.node.invalid");
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("strongswan.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE)) {
            db.update("vpnprofile", dead, "_id = ?", new String[]{String.valueOf(id)});
        }
        // Robolectric does not run a started service by itself, so the test creates and starts it
        // with the captured intent.
        Robolectric.buildService(CharonVpnService.class, start).create().startCommand(0, 1);
        return gateway;
    }

    /** The failure report the server got. */
    private static JsonObject failure() throws InterruptedException {
        JsonObject[] found = new JsonObject[1];
        Host.await(() -> {
            // Walks the records under the backend's lock; the last record with ConnectStatus 1 is
            // the one returned.
            synchronized (Host.backend) {
                for (JsonObject record : Host.backend.records()) {
                    if (record.get("ConnectStatus").getAsInt() == 1) {
                        found[0] = record;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static VpnProfile node(String name, String gateway, String country) {
        VpnProfile profile = new VpnProfile();
        profile.setName(name);
        profile.setGateway(gateway);
        profile.setCountryCode(country);
        // Every test node shares one login, so only name, gateway and country tell them apart.
        profile.setUsername("vpn");
        profile.setPassword("secret");
        return profile;
    }

    private static List<String> distinct(List<String> texts) {
        List<String> out = new ArrayList<>();
        for (String text : texts) {
            // Only consecutive repeats are dropped: [a, a, b, a] becomes [a, b, a].
            if (out.isEmpty() || !out.get(out.size() - 1).equals(text)) {
                out.add(text);
            }
        }
        return out;
    }

    private String text(int id) {
        return main.getString(id);
    }

    private String seen(int id, boolean enabled) {
        return text(id) + " " + enabled;
    }

    private String state() {
        return ((TextView) main.findViewById(R.id.tv_state)).getText().toString();
    }

    private WavesView.State wave() {
        // Reads the WavesView field named state by reflection.
        return ReflectionHelpers.getField(main.findViewById(R.id.wavesView), "state");
    }
}
