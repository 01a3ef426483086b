package com.ixronia.andrd.call;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Decides whether a dialled number is international relative to the current network's country.
 * Every lookup uses the upper-cased ISO codes as keys into translation.
 */
public class InternationalCallCheck {

    protected Hashtable<String, CountryDialInformation> translation ;
    protected String networkIsoCode;
    protected String simIsoCode;

    /**
     * The private no-argument constructor means every instance gets both ISO codes and the table.
     */
    private InternationalCallCheck() {
    }

    public InternationalCallCheck(String networkIsoCode, String simIsoCode, Hashtable<String, CountryDialInformation> translation) {
        this.translation = translation;
        // Both ISO codes must be non-null, because toUpperCase is called on them here.
        this.networkIsoCode = networkIsoCode.toUpperCase(Locale.US);
        this.simIsoCode = simIsoCode.toUpperCase(Locale.US);
    }

    /*
     * Initially check if the called number does not have any international prefix (i.e. does not start with area codes)
     * then it's a local/national number
     *
     * Else we will check to see if the call is a NANP number If it is a NANP number and the current
     * network is in US/Canada, but the call is NOT to USA/Canada then it's
     * international since the user can only change USA/Canada's area codes Else
     * a NANP number which does not start with a NANP prefix is international
     * since user only can't change their current network's international dial
     * code
     */
    public boolean isCallInternational(String number) {
        boolean result = false;

        // A null number is never international.
        if (number != null && networkIsoCode != null && simIsoCode != null) {
            boolean hasIntlPrefix = numberHasInternationalPrefix(number);

            // A number without a prefix is in national format; only a network whose dial code is
            // "1" can classify it, by area code.
            if (!hasIntlPrefix) {
                result = checkIfIntCallByAreaCode(number);
            } else {
                boolean hasNanpPrefix = numberHasNANPPrefix(number);
                boolean inHomeCountry = numberInHomeCountry(number);

                if (hasNanpPrefix || inHomeCountry) {

                    if (hasNanpPrefix) {
                        CountryDialInformation netCountryDialInfo = translation.get(networkIsoCode);
                        // Device currently connected to a network that is in
                        // the dial program's database

                        // if exists check the first character of international
                        // dial code
                        if (netCountryDialInfo != null) {
                            // If the network's dial code does not start with "1", every "+1",
                            // prefix+"1" or "1" number is international.
                            if (!netCountryDialInfo.getInternationalDialCode().startsWith("1")) {
                                return true;
                            } else if (netCountryDialInfo.getAreaCode() == null) {
                                return false;
                            }
                        }

                        // netCountryDialInfo may be null here; the area code is then "" and the
                        // result is false.
                        String areacode = getCountryAreacode(number, netCountryDialInfo);
                        result = isInternationalNumberOnAreaCode(areacode, netCountryDialInfo);
                    } else {
                        result = false; // Local
                    }
                } else {
                    // A number with a prefix that is neither NANP nor to the network's own country
                    // is international.
                    result = true; // No match, International
                }
            }
        }
        return result;
    }

    /**
     * Checks for numbers that start with a international dial prefix
     * 
     * @param number
     *            Full phone number
     * @return True if number starts with an international prefix
     */
    protected boolean numberHasInternationalPrefix(String number) {
        CountryDialInformation netCountryDialInfo = translation.get(networkIsoCode);
        // Assuming everybody uses European dial prefixes
        String intPrefix = "00";
        if (netCountryDialInfo != null) {
            intPrefix = netCountryDialInfo.getDialPrefix();
        }
        // A leading "1" also counts as a prefix, so NANP numbers dialled without "+" go through
        // the NANP branch. "00" is the default when the network's country is unknown.
        return (number.startsWith("+") || number.startsWith(intPrefix) || number.startsWith("1"));
    }

    /**
     * Checks for numbers that have a North American prefix
     * 
     * @param number
     *            Full phone number
     * @return True if number was dialed with a North American prefix
     * 
     */
    protected boolean numberHasNANPPrefix(String number) {
        CountryDialInformation netCountryDialInfo = translation.get(networkIsoCode);
        // Assuming everybody uses European dial prefixes
        String intPrefix = "00";
        if (netCountryDialInfo != null) {
            intPrefix = netCountryDialInfo.getDialPrefix();
        }
        // With prefix "00", "+1212...", "001212..." and "1212..." all match.
        return (number.startsWith("+1") || number.startsWith(intPrefix + "1") || number.startsWith("1"));
    }

    /**
     * Checks if the network has a US or Canadian international code
     * 
     * @return True if the user's network is based in the USA or Canada
     */
    protected boolean networkIsNANP() {
        boolean result = false;
        CountryDialInformation netCountryDialInfo = translation.get(networkIsoCode);
        if (netCountryDialInfo == null) {
            // Nothing known about this device's network
        } else {
            result = netCountryDialInfo.getInternationalDialCode().startsWith("1");
        }
        return result;
    }

    /**
     * Check if the number is within the country of the current network
     * 
     * @param number
     *            Number to check
     * @return True if the number has the current network's international dial
     *         code
     */
    protected boolean numberWithinCurrentNetwork(String number) {
        boolean result = false;
        CountryDialInformation netCountryDialInfo = translation.get(networkIsoCode);
        if (netCountryDialInfo == null) {
            // Nothing known about this device's network
        } else {
            String internatDialCode = netCountryDialInfo.getInternationalDialCode();
            String intPrefix = netCountryDialInfo.getDialPrefix();
            result = number.startsWith("+" + internatDialCode) || number.startsWith(intPrefix + internatDialCode);
        }
        return result;
    }

    /**
     * Check if the number is within the country of the SIM
     * 
     * @param number
     *            Number to check
     * @return True if the number has the SIM country's international dial code
     */
    protected boolean numberWithinSimCountry(String number) {
        boolean result = false;
        CountryDialInformation simCountryDialInfo = translation.get(simIsoCode);
        CountryDialInformation netCountryDialInfo = translation.get(networkIsoCode);
        if ((simCountryDialInfo == null) || (netCountryDialInfo == null)) {
            // Nothing known about this device's network
        } else {
            String simDialCode = simCountryDialInfo.getInternationalDialCode();
            String intPrefix = netCountryDialInfo.getDialPrefix();
            result = number.startsWith("+" + simDialCode) || number.startsWith(intPrefix + simDialCode);
        }
        return result;
    }

    /**
     * Check if the number is within a network's Area code
     * 
     * @param number
     *            Number without any prefix
     * @return True if number is within network's area code
     */
    protected boolean numberWithinNetworkAreaCode(String number) {
        boolean result = false;
        CountryDialInformation netCountryDialInfo = translation.get(networkIsoCode);
        if (netCountryDialInfo == null) {
            // Nothing known about this device's network
        } else {
            String areacode = getCountryAreacode(number, netCountryDialInfo);
            result = isInternationalNumberOnAreaCode(areacode, netCountryDialInfo);
        }
        return result;
    }

    /**
     * Check if a number places a call within the user's home country
     * 
     * @param number
     *            Number to check
     * @return True if the number has the current network's international dial
     *         code
     */
    protected boolean numberInHomeCountry(String number) {
        boolean result = false;
        CountryDialInformation netCountryDialInfo = translation.get(networkIsoCode);
        if (netCountryDialInfo == null) {
            // Nothing known about this device's network
        } else {
            String internatDialCode = netCountryDialInfo.getInternationalDialCode();
            String intPrefix = netCountryDialInfo.getDialPrefix();
            result = number.startsWith("+" + internatDialCode) || number.startsWith(intPrefix + internatDialCode);
        }
        return result;
    }

    /**
     * Get the area code for the country the number is being called in. This
     * needs to work for different phone number states
     * 
     * @param number
     *            Complete phone number
     * @param country
     *            Country the number is being dialed from / to
     * @return The area code for the number
     */
    protected String getCountryAreacode(String number, CountryDialInformation country) {
        String areacode = "";

        if (country != null) {
            // Filter out optional prefix ("00") or "+"
            if (number.startsWith(country.getDialPrefix())) {
                // For example, prefix "011" with code "1" and number "0112125550100" gives
                // startIndex 4 and area code "212". Fewer than three digits after the code give
                // just those digits.
                int startIndex = (country.getDialPrefix() + country.getInternationalDialCode()).length();
                areacode = number.substring(Math.min(startIndex, number.length()), Math.min(startIndex + 3, number.length()));
            } else if (number.startsWith("+")) {
                int startIndex = ("+" + country.getInternationalDialCode()).length();
                areacode = number.substring(Math.min(startIndex, number.length()), Math.min(startIndex + 3, number.length()));
            } else if (number.startsWith("1")) {
                // A "1" followed by the area code, so the area code is digits 1 to 3.
                areacode = number.substring(1, Math.min(4, number.length()));
            }
        }
        return areacode;
    }

    /**
     * Compares a contry code against the area codes that are unused in a
     * specific network or local region
     * 
     * @param areacode
     *            USA 3-digit Area code
     * @param country
     *            Entry in translation database
     * @return True if the area code is not used within the country database
     *         entry
     */
    protected boolean isInternationalNumberOnAreaCode(String areacode, CountryDialInformation country) {
        // Returns true only when the list exists and does not contain the area code. A listed
        // code, a missing list or an unknown country all give false.
        boolean found = true;

        if (country != null) {
            if (country.getAreaCode() != null) {
                int i;
                for (i = 0; i < country.getAreaCode().length; i++) {
                    if (country.getAreaCode()[i].equals(areacode)) {
                        found = false;
                    }
                }
            } else {
                found = false;
            }
        } else {
            found = false;
        }

        return found;
    }

    /**
     * Check for international call based on area code
     * 
     * @param number
     *            Phone number to check if it's an international number
     */
    protected boolean checkIfIntCallByAreaCode(String number) {
        boolean result = false;
        CountryDialInformation num = translation.get(networkIsoCode);

        if (num != null) {

            // Needs a dial code of exactly "1". Any other network, or an unknown one, returns
            // false (local).
            if (num.getInternationalDialCode().equals("1")) {
                result = true; // Valid number: international (USA/Canada)

                if (num.getAreaCode() != null) {
                    int i, count = num.getAreaCode().length;

                    for (i = 0; i < count; i++) {
                        // Matches by prefix of the number. Any listed code it starts with makes
                        // the number local.
                        if (number.startsWith(num.getAreaCode()[i])) {
                            result = false;// Valid number: Local (USA/Canada)
                        }
                    }
                }

            }
        }

        return result;

    }

}
