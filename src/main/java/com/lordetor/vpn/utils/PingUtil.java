package com.lordetor.vpn.utils;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Round trip to a VPN gateway, measured with InetAddress.isReachable (ICMP echo when allowed,
 * else a TCP probe).
 */
public class PingUtil {
    private static final int COUNT = 3;
    private static final int TIMEOUT = 1000;

    /**
     * The average of COUNT probes in ms, rounded up so an answering host never gives 0; -1 when
     * the host does not resolve or a probe gets no answer within TIMEOUT.
     */
    public int getAvgRTT(String host) {
        try {
            // The name lookup is not part of the timing. A name that does not resolve throws
            // UnknownHostException, which is an IOException.
            InetAddress address = InetAddress.getByName(host);
            long total = 0;
            for (int i = 0; i < COUNT; i++) {
                long start = System.nanoTime();
                // Each probe waits up to TIMEOUT ms, so one call can take about COUNT * TIMEOUT =
                // 3 s.
                if (!address.isReachable(TIMEOUT)) {
                    return -1;
                }
                total += System.nanoTime() - start;
            }
            // The nanosecond total is divided by COUNT before converting to ms. For example,
            // 31,200,000 ns / 3 = 10,400,000 ns = 10.4 ms, which is rounded up to 11.
            return (int) Math.ceil(total / COUNT / 1000000.0);
        } catch (IOException e) {
            return -1;
        }
    }
}
