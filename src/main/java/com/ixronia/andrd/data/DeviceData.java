/*
 * Static helpers that read the device's own phone number, device id and phone type from the
 * telephony service. Each lazily fetches the TelephonyManager from the application context on
 * first use and caches it in one shared static field.
 */
package com.ixronia.andrd.data;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceData {

    private static TelephonyManager tm;

    private DeviceData() {

    }

    public static String getSelfNumber(Context c) {
        if (tm == null) {
            tm = (TelephonyManager) c.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        }
        // May be null or empty when the SIM does not report its number.
        return tm.getLine1Number();
    }

    public static String getSelfImei(Context c) {
        if (tm == null) {
            tm = (TelephonyManager) c.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        }
        return tm.getDeviceId();
    }

    public enum DeviceType {
        UNKNOWN, GSM
    }

    public static DeviceType getDeviceType(Context c) {
        if (tm == null) {
            tm = (TelephonyManager) c.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        }
        int phoneType = tm.getPhoneType();
        // Only GSM is recognised; CDMA, SIP or no radio all give UNKNOWN.
        return (TelephonyManager.PHONE_TYPE_GSM == phoneType) ?
            DeviceType.GSM : DeviceType.UNKNOWN;
    }

}
