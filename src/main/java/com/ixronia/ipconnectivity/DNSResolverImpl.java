/*
 * Resolves a domain to all of its addresses and hands them out one per getAddress call, in order,
 * as proxy candidates. A timer started when the first address is handed out allows 35 seconds per
 * address and decides what happens after the last one. If the timer has expired, the rotation
 * starts over. Otherwise the list is dropped, null is returned and the listener is told the
 * proxies are exhausted.
 */
package com.ixronia.ipconnectivity;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class DNSResolverImpl implements DNSResolver {

	/**
	 * Created lazily by getInstance and shared by every caller of the factory.
	 */
	private static DNSResolver self = null;

	private InetAddress[] addresses;
	private String domain;
	/**
	 * Index of the address last handed out; -1 after a fresh lookup, so the next call yields index
	 * 0.
	 */
	private int nextIndex;
	private DNSResolverListener listener;
	/**
	 * Milliseconds allowed per address; the timer runs this value times the number of addresses.
	 */
	private final int sipTimeOut = 35 * 1000;
	private DNSTimer dnsTimeout;

	public DNSResolverImpl() {
		dnsTimeout = new DNSTimer();
	}

	static DNSResolver getInstance() {
		if (self == null) {
			self = new DNSResolverImpl();
		}
		return self;
	}

	@Override
	public InetAddress getAddress(String domain) {

		// A new lookup happens for a different domain, compared case-insensitively, or after the
		// list was dropped; either case resets the rotation.
		if ((addresses == null) || (this.domain == null)
				|| (!this.domain.equalsIgnoreCase(domain))) {
			nextIndex = -1;
			this.domain = domain;
			addresses = getAllAddresses(domain);
		}
		InetAddress addr = null;
		if ((addresses != null) && (addresses.length != 0)) {

			// rotate through the resolved addresses; wrapping around is only allowed once the timeout expired
			nextIndex++;

			if (nextIndex >= addresses.length) {

				if (dnsTimeout.expired) {
					nextIndex = 0;
				} else {
					System.out
							.println("DNSResolverImpl.getAddress: attempted all proxies before timeout expired");
					// Dropping the list forces a fresh lookup on the next call.
					addresses = null;
					addr = null;
					if (listener != null) {
						listener.onProxiesExhausted();
					}
					return addr;
				}
			}

			// Example: with three addresses, a 105000 ms timer restarts each time index 0 is
			// handed out, including after a wrap.
			if (nextIndex == 0) {
				dnsTimeout.start(sipTimeOut * addresses.length);
			}

			addr = addresses[nextIndex];
			System.out.println("DNSResolverImpl.getAddress(" + domain + "): "
					+ addr.getHostAddress());
		}
		return addr;
	}

	@Override
	public void addListener(DNSResolverListener listener) {
		// A null listener is ignored, and a new one replaces the previous listener.
		if (listener != null) {
			this.listener = listener;
		}
	}

	/**
	 * Returns null for a null domain or a failed lookup, and getAddress then returns no address.
	 */
	private InetAddress[] getAllAddresses(String d) {

		InetAddress[] addresses = null;

		try {
			addresses = (d == null) ? null : InetAddress.getAllByName(d);
		} catch (UnknownHostException e) {
			System.out.println("DNSResolverImpl error getting domain names...");
			e.printStackTrace();
		}

		return addresses;
	}

	/**
	 * Its expired flag is set by a scheduled task; start cancels any pending task and clears the
	 * flag first.
	 */
	private class DNSTimer extends Timer {
		boolean expired = false;

		private DNSTimerTask t = null;

		void start(int milis) {

			if (t != null)
				t.cancel();

			expired = false;

			t = new DNSTimerTask();
			schedule(t, milis);
		}

		private class DNSTimerTask extends TimerTask {
			public void run() {
				expired = true;
			}
		}
	}
}
