/*
 * Callback fired when the A-record rotation has used every address.
 */
package com.ixronia.connectivity.ipconnectivity;

public interface DNSResolverListener {
    void onProxiesExhausted();
}
