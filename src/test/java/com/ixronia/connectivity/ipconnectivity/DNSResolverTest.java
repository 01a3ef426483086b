/*
 * Tests the two DNSResolver packages in turn. A-record lookups rotate through a name's addresses
 * and, once they run out, give null and notify listeners. SRV lookups go through a dnsmasq process
 * started for the test and set as dnsjava's default resolver, with blacklisting moving to the next
 * target and names without SRV records resolved by A record.
 */
package com.ixronia.connectivity.ipconnectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.SimpleResolver;

/** Job C9: both resolver packages, A records through the hosts file, SRV through a DNS stand-in. */
public class DNSResolverTest {

	@Test
	public void aRecordsRotateAndExhaustionIsReported() {
		AtomicInteger exhausted = new AtomicInteger();
		DNSResolver resolver = DNSResolverFactory.getDNSResolver();
		// One counter serves both resolvers' listeners, so it reaches 2 only if each reports
		// exhaustion once.
		resolver.addListener(exhausted::incrementAndGet);
		assertEquals("127.0.0.2", resolver.getAddressUsingARecords("proxies.voipservice.example").getHostAddress());
		assertEquals("127.0.0.4", resolver.getAddressUsingARecords("proxies.voipservice.example").getHostAddress());
		// After the two addresses the third lookup gives null and fires the listener once.
		assertNull(resolver.getAddressUsingARecords("proxies.voipservice.example"));
		assertEquals(1, exhausted.get());

		com.ixronia.ipconnectivity.DNSResolver older = com.ixronia.ipconnectivity.DNSResolverFactory.getDNSResolver();
		older.addListener(exhausted::incrementAndGet);
		assertEquals("127.0.0.2", older.getAddress("proxies.voipservice.example").getHostAddress());
		assertEquals("127.0.0.4", older.getAddress("proxies.voipservice.example").getHostAddress());
		assertNull(older.getAddress("proxies.voipservice.example"));
		assertEquals(2, exhausted.get());
	}

	@Test
	public void srvRecordsByPriorityThenBackupElseARecords() throws Exception {
		Process dns = new ProcessBuilder("dnsmasq", "--keep-in-foreground", "--conf-file=stubs/dns/dnsmasq.conf")
				.redirectErrorStream(true).redirectOutput(new File("target/stubs/dnsmasq.log")).start();
		try {
			// Gives dnsmasq 500 ms to start listening before the first query.
			Thread.sleep(500);
			// The host's part: dnsjava asks the DNS stand-in.
			SimpleResolver local = new SimpleResolver("127.0.0.1");
			local.setPort(5353);
			// Makes dnsjava Lookups that set no resolver of their own ask port 5353 on loopback.
			Lookup.setDefaultResolver(local);
			DNSResolver resolver = new DNSResolverImpl();
			assertEquals("127.0.0.2", resolver.getAddress("", "voipservice.example").getHostAddress());
			// Blacklisting the current address moves the next lookup to the other SRV target.
			resolver.addCurrentAddressToBlackList();
			assertEquals("127.0.0.4", resolver.getAddress("", "voipservice.example").getHostAddress());
			// Only the first priority's list is pruned, so the backup stays in use.
			resolver.addCurrentAddressToBlackList();
			assertEquals("127.0.0.4", resolver.getAddress("", "voipservice.example").getHostAddress());
			// A name without SRV records falls back to its A record.
			assertEquals("127.0.0.2", new DNSResolverImpl().getAddress("", "sip1.voipservice.example").getHostAddress());
		} finally {
			// destroy stops dnsmasq even when an assertion fails.
			dns.destroy();
		}
	}
}
