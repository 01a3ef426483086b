/*
 * Contract for resolving a server address through SRV or A records, with blacklisting and
 * exhaustion callbacks.
 */
package com.ixronia.connectivity.ipconnectivity;

import java.net.InetAddress;

public interface DNSResolver {
    void addCurrentAddressToBlackList();

    void addListener(DNSResolverListener listener);

    InetAddress getAddress(String srvSubDomain, String domain);

    InetAddress getAddressUsingARecords(String domain);
}
