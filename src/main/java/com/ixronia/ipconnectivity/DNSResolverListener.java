/*
 * Callback for when every resolved proxy address was tried before the timeout.
 */
package com.ixronia.ipconnectivity;

public interface DNSResolverListener {
    public void onProxiesExhausted();
}
