/*
 * Returns the shared DNSResolverImpl instance instead of creating new resolvers.
 */
package com.ixronia.connectivity.ipconnectivity;

public class DNSResolverFactory {
    public static DNSResolver getDNSResolver() {
        return DNSResolverImpl.getInstance();
    }
}
