/*
 * Picks the VPN profile with the lowest measured round-trip time. Each profile's gateway is pinged
 * on a pool of up to 15 threads, and each result is written to the profile and to a shared
 * concurrent map keyed by list index. The caller's thread polls until the pool ends, then scans
 * the map for the smallest value. Unreachable gateways and profiles with country code CN get
 * Integer.MAX_VALUE, so any reachable non-CN line ranks ahead of them.
 */
package com.lordetor.vpn.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.strongswan.android.data.VpnProfile;

public class VPNConnectHelper {
    /**
     * Counts retries for this instance and is never reset, so only the first empty measurement on
     * a given helper triggers a retry.
     */
    private int retryCount;

    public VpnProfile getBestLine(@NonNull List<VpnProfile> vpnProfiles) {
        if (vpnProfiles == null || vpnProfiles.size() == 0) {
            return null;
        }
        long startTime = System.currentTimeMillis();
        // The pool never exceeds 15 threads; with 40 profiles the extra tasks queue until a thread
        // frees up.
        ExecutorService pingThreads = Executors.newFixedThreadPool(vpnProfiles.size() <= 15 ? vpnProfiles.size() : 15);
        // written from several ping threads at once
        final Map<Integer, Integer> delays = new ConcurrentHashMap<>();
        for (int i = 0; i < vpnProfiles.size(); i++) {
            final int index = i;
            pingThreads.execute(new Runnable() {
                @Override
                public void run() {
                    int delay = new PingUtil().getAvgRTT(vpnProfiles.get(index).getGateway());
                    // The raw result, including -1 for a failed ping, is stored on the profile
                    // before the ranking value is adjusted.
                    vpnProfiles.get(index).setDelay(delay);
                    if (delay == -1) {
                        delay = Integer.MAX_VALUE;
                    }

                    if (!TextUtils.isEmpty(vpnProfiles.get(index).getCountryCode())
                            && vpnProfiles.get(index).getCountryCode().equals("CN")) {
                        delay = Integer.MAX_VALUE;
                    }

                    delays.put(index, delay);
                    Log.e("vpn_delay", vpnProfiles.get(index).getName() + vpnProfiles.get(index).getGateway() + "  " + delay);

                }
            });
        }
        // shutdown lets queued pings finish but accepts no new tasks, which is what allows
        // isTerminated to become true.
        pingThreads.shutdown();

        // Polls in 100 ms steps until every ping has finished, so the caller's thread stays
        // blocked for the whole measurement.
        while (!pingThreads.isTerminated()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // An empty map means no task recorded a delay; the method calls itself once more and
        // returns null if that attempt also yields nothing.
        if (delays.size() == 0) {
            if (retryCount == 0) {
                retryCount++;
                return getBestLine(vpnProfiles);
            }
            return null;
        }
        int bestLine = 0;
        int minDelay = Integer.MAX_VALUE;

        Set<Integer> set = delays.keySet();
        // Seeds the minimum with whichever key the map yields first.
        for (int key : set) {
            bestLine = key;
            minDelay = delays.get(bestLine);
            break;
        }
        // Strict less-than keeps the earlier candidate on ties. With delays {0=80, 1=MAX, 2=45}
        // index 2 is chosen, and when every value is MAX the seed key is returned.
        for (int key : set) {
            if (delays.get(key) < minDelay) {
                bestLine = key;
                minDelay = delays.get(bestLine);
            }
        }
        long endTime = System.currentTimeMillis();
        Log.e("vpn", "ping用时" + (endTime - startTime) + "ms" +
                delays.toString() + bestLine + "_" + minDelay);
        return vpnProfiles.get(bestLine);
    }
}
