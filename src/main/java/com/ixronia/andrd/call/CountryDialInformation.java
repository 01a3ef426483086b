package com.ixronia.andrd.call;

/**
 * Country specific MCC and dialing information
 * 
 * 
 */
public class CountryDialInformation {

    private String mMCC; // Mobile Country Code
    private String mCountryCode; // Country specific code
    private String mDialPrefix; // International call prefix
    /**
     * Stored without a leading '+'. The checks build "+" + code and dial prefix + code, e.g. code
     * "1" with prefix "011" matches both "+1..." and "0111...".
     */
    private String mInternationalDialCode; // Str. without the # at start!
    /**
     * Null when no area-code list is set; callers treat null as having no list.
     */
    private String[] mAreaCode;

    public String getMCC() {
        return mMCC;
    }

    public void setMCC(String mMCC) {
        this.mMCC = mMCC;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public String getDialPrefix() {
        return mDialPrefix;
    }

    public void setDialPrefix(String mDialPrefix) {
        this.mDialPrefix = mDialPrefix;
    }

    public String getInternationalDialCode() {
        return mInternationalDialCode;
    }

    public void setInternationalDialCode(String mInternationalDialCode) {
        this.mInternationalDialCode = mInternationalDialCode;
    }

    @Override
    public String toString() {
        return "[" + getMCC() + "," + getCountryCode() + ",," + getDialPrefix()
                + "," + getInternationalDialCode() + "]";
    }

    /**
     * Constructor for basic country data
     * 
     * @param mcc
     *            Mobile country code
     * @param countrycode
     *            International country code
     * @param dialprefix
     *            European international dialing prefix
     * @param intdialprefix
     *            International dialing prefix
     */
    public CountryDialInformation(String mcc, String countrycode,
            String dialprefix, String intdialprefix) {
        mMCC = mcc;
        mCountryCode = countrycode;
        mDialPrefix = dialprefix;
        mInternationalDialCode = intdialprefix;
    }

    /**
     * Returns the different USA non-geographical area codes that correspond to
     * this country
     * 
     * @return The area codes that map to multiple countries
     */
    public String[] getAreaCode() {
        // Returns the stored array itself, so changes made through it change this object.
        return mAreaCode;
    }

    /**
     * Set area codes that map to multiple countries
     * 
     * @param mAreaCode
     *            An array of area codes
     */
    public void setAreaCode(String[] mAreaCode) {
        this.mAreaCode = mAreaCode;
    }

}
