/*
 * Hands out the single shared resolver kept by DNSResolverImpl.
 */
package com.ixronia.ipconnectivity;

public class DNSResolverFactory {
	
	public static DNSResolver getDNSResolver(){
		return DNSResolverImpl.getInstance();
	}

}
