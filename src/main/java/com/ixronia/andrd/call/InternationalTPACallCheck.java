/*
 * Routing check for TPA calls that reuses the parent's international logic but widens the
 * home-country test, so a number with either the SIM country's or the network country's dial code
 * counts as home.
 */
package com.ixronia.andrd.call;

import android.util.Log;

import java.util.Hashtable;

public class InternationalTPACallCheck extends InternationalCallCheck {

	public InternationalTPACallCheck(String networkIsoCode, String simIsoCode,
			Hashtable<String, CountryDialInformation> translation) {
		super(networkIsoCode, simIsoCode, translation);
	}

	@Override
	protected boolean numberInHomeCountry(String number) {
		boolean result = false;
		CountryDialInformation netCountryDialInfo = translation.get(networkIsoCode);
		CountryDialInformation simCountryDialInfo = translation.get(simIsoCode);
		
		// If either country is missing from the table, this returns false, even where the network
		// code alone would match.
		if (netCountryDialInfo == null || simCountryDialInfo == null) {
			// Nothing known about this device's network
		} else {			
			String intPrefix = netCountryDialInfo.getDialPrefix();
			String simInternatDialCode = simCountryDialInfo.getInternationalDialCode();
			// With prefix "00" and SIM code "44", both "+44…" and "0044…" match.
			boolean isSimHomeCountry = number.startsWith("+" + simInternatDialCode) || number.startsWith(intPrefix + simInternatDialCode);
			boolean isNetworkHomeCountry = super.numberInHomeCountry(number);
			
			result = (isSimHomeCountry || isNetworkHomeCountry);
			Log.w("", "\tsim: " + isSimHomeCountry + " // home: " + isNetworkHomeCountry + " // res:" + result);
		}
		
		return result;
	}
	
}
