/*
 * Mutable record of one call: name, number, type, date, duration.
 */
package com.ixronia.common;

public class CallLogEntry {
    public String mName;
    public String mPhoneNumber;
    public int mType;
    public long mDate;
    public int mDuration;
}
