/*
 * Implements DNSResolver as one shared instance: SRV lookups and blacklisting are passed to an
 * SRVRecordHandlerImpl, while getAddressUsingARecords resolves a domain once with
 * InetAddress.getAllByName and returns its addresses one per call. A DNSTimer, started each time
 * the rotation reaches index 0, decides what happens once every address has been handed out. If
 * the timer has not fired, the list is dropped and the listener is told. If it has fired, the
 * rotation starts over. The cached domain, array and index persist between calls, so asking for
 * another domain resets the rotation.
 */
package com.ixronia.connectivity.ipconnectivity;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class DNSResolverImpl implements DNSResolver {
    private static DNSResolver self;
    private InetAddress[] addresses;
    private String domain;
    private DNSResolverListener listener;
    /**
     * Index of the address last returned; it is -1 right after a fresh resolution, so the first
     * call yields index 0.
     */
    private int nextIndex;
    private final int sipTimeOut = 35000;
    private DNSTimer dnsTimeout = new DNSTimer();
    private SRVRecorrdHandler srvRecordHandler = new SRVRecordHandlerImpl();

    public DNSResolverImpl() {
    }

    /**
     * Lazily creates the one instance shared through DNSResolverFactory.
     */
    static DNSResolver getInstance() {
        if (self == null) {
            self = new DNSResolverImpl();
        }
        return self;
    }

    public InetAddress getAddressUsingARecords(String domain) {
        // Resolves again only for a new domain (compared ignoring case) or after the list was
        // dropped; otherwise the rotation continues.
        if (this.addresses == null || this.domain == null || !this.domain.equalsIgnoreCase(domain)) {
            this.nextIndex = -1;
            this.domain = domain;
            this.addresses = getAllAddresses(domain);
        }
        // Null covers both a null domain and an UnknownHostException, which getAllAddresses turns
        // into null.
        if (this.addresses == null || this.addresses.length == 0) {
            return null;
        }
        this.nextIndex++;
        if (this.nextIndex >= this.addresses.length) {
            // all addresses tried before the timer ran out
            if (!this.dnsTimeout.expired) {
                // Dropping the array makes the next call resolve the domain again and restart from
                // index 0.
                this.addresses = null;
                if (this.listener == null) {
                    return null;
                }
                this.listener.onProxiesExhausted();
                return null;
            }
            // Once the timer has fired, the rotation wraps to the first address instead of giving
            // up.
            this.nextIndex = 0;
        }
        if (this.nextIndex == 0) {
            // The window allows 35000 ms per address: three addresses start a 105000 ms timer, and
            // it restarts each time index 0 comes round.
            this.dnsTimeout.start(this.addresses.length * 35000);
        }
        InetAddress ip = this.addresses[this.nextIndex];
        return ip;
    }

    public void addListener(DNSResolverListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    private InetAddress[] getAllAddresses(String domain) {
        InetAddress[] addrs = null;
        if (domain != null) {
            try {
                addrs = InetAddress.getAllByName(domain);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return addrs;
    }

    public InetAddress getAddress(String srvSubDomain, String domain) {
        return this.srvRecordHandler.getHostInetAddress(srvSubDomain, domain);
    }

    public void addCurrentAddressToBlackList() {
        this.srvRecordHandler.addCurrentAddressToBlackList();
    }

    /**
     * Timer whose task only sets a flag; getAddressUsingARecords reads the flag to choose between
     * giving up and wrapping round.
     */
    private class DNSTimer extends Timer {
        boolean expired = false;
        private DNSTimerTask t = null;

        private class DNSTimerTask extends TimerTask {
            private DNSTimerTask() {
            }

            public void run() {
                DNSTimer.this.expired = true;
            }
        }

        DNSTimer() {
        }

        /**
         * Cancels any pending task so that only the latest start can set expired, then clears the
         * flag before scheduling.
         */
        void start(int delay) {
            if (this.t != null) {
                this.t.cancel();
            }
            this.expired = false;
            this.t = new DNSTimerTask();
            schedule(this.t, (long) delay);
        }
    }
}
