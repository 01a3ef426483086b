/*
 * Resolves a domain to one address per call and reports exhaustion.
 */
package com.ixronia.ipconnectivity;

import java.net.InetAddress;

public interface DNSResolver {
	public void addListener(DNSResolverListener listener);
	public InetAddress getAddress(String domain);
}
