/*
 * Fills a caller-supplied table, keyed by ISO country code, with CountryDialInformation parsed
 * from two raw resources on a background thread. run parses the dial-prefix list first because
 * that pass also builds the static mcc-to-ISO table mTranslation, which the area-code pass needs
 * to find each country. The context and mTranslation are static, so all instances share them, and
 * the latest constructor or run replaces them.
 */
package com.ixronia.connectivity.threads;

import android.content.Context;
import android.util.Log;

import com.ixronia.andrd.R;
import com.ixronia.andrd.call.CountryDialInformation;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class LoadCountryDialInfoThread extends Thread {

    private static final String TAG = "LoadCountryDialInfoThread";

    private static Context c;
    private Hashtable<String, CountryDialInformation> mNumbers = null;
    private static Hashtable<String, String> mTranslation = null;

    public LoadCountryDialInfoThread(Hashtable<String, CountryDialInformation> numbers,
            Context c) {
        mNumbers = numbers;

        // Static so the static parsers can reach it; only the application context is kept.
        LoadCountryDialInfoThread.c = c.getApplicationContext();
    }

    @Override
    public void run() {
        loadInCountryInfo(mNumbers);
        loadAreaCodes(mNumbers);
    }

    /**
     * Every four comma-separated fields form one record: mcc, ISO code, country dial prefix,
     * international dial prefix. For "a,b,c,d,e,f,g,h" two entries are stored, under b and f. The
     * text after the last comma always becomes intDialPrefix, so the data must end on a whole
     * record; a repeated ISO code or mcc replaces the earlier entry.
     */
    private static void loadInCountryInfo(Hashtable<String, CountryDialInformation> numbers) {
        mTranslation = new Hashtable<String, String>();
        String mcc = "";
        String isoCountryCode = "";
        String countryDialPrefix = "";
        String intDialPrefix = "";

        String data = readDataFromFile(R.raw.internationaldialprefixlist);
        int end, start = 0, counter = 0;
        do {
            end = data.indexOf(',');

            if (end != -1) {
                if (counter == 0)
                    mcc = data.substring(start, end);
                else if (counter == 1)
                    isoCountryCode = data.substring(start, end);
                else if (counter == 2)
                    countryDialPrefix = data.substring(start, end);
                else if (counter == 3)
                    intDialPrefix = data.substring(start, end);

                data = data.substring(end + 1);
            } else {
                intDialPrefix = data.substring(start, data.length());
            }

            counter++;

            if (counter > 3) {
                numbers.put(isoCountryCode, new CountryDialInformation(mcc, isoCountryCode,
                        countryDialPrefix, intDialPrefix));
                mTranslation.put(mcc, isoCountryCode);

                counter = 0;
            }
        } while (end != -1);
    }

    /**
     * Each block reads "[mcc,...]code,...;" with at most 10 mccs and 325 codes; every mcc that
     * maps through mTranslation to an existing entry gets the block's code array, and the others
     * are skipped.
     */
    private static void loadAreaCodes(Hashtable<String, CountryDialInformation> numbers) {
        String areadata = readDataFromFile(R.raw.nanpareacodes);
        int end;
        do {
            end = areadata.indexOf(']');
            String mccList = areadata.substring(areadata.indexOf('[') + 1, end);
            areadata = areadata.substring(end + 1);

            String[] mccArray = split(mccList, 10);

            end = areadata.indexOf(';');
            String areaCodes = areadata.substring(0, end);

            String[] areaCodesArray = split(areaCodes, 325);

            areadata = areadata.substring(end + 1);

            for (int i = 0; i < mccArray.length; i++) {
                String isoCountryCode = mTranslation.get(mccArray[i]);

                if (isoCountryCode != null) {
                    CountryDialInformation num = numbers.get(isoCountryCode);

                    if (num != null) {
                        num.setAreaCode(areaCodesArray);
                    }
                }
            }
        } while (areadata.indexOf(']') != -1);
    }

    private static String readDataFromFile(int resId) {
        String data = "";
        try {
            InputStream is = c.getResources().openRawResource(resId);

            InputStreamReader isr = new InputStreamReader(is);
            char ch;
            while (true) {
                ch = (char) isr.read();

                // The '#' ends the data and is not included in the result.
                if (ch == '#')
                    break;

                data += ch;
            }
            is.close();
            isr.close();
            Log.i(TAG, data);
        } catch (Exception ex) {
            Log.e(TAG, "readDataFromFile: " + ex.getStackTrace());
        }

        return data;
    }

    /**
     * Splits on commas into at most maxSize parts: "a,b,c" gives three parts and "" gives one
     * empty part.
     */
    private static String[] split(String string, int maxSize) {
        String[] result = new String[maxSize];
        int end, count = 0, pos = string.indexOf(',');
        do {
            end = string.indexOf(',');
            if (end == -1) {
                result[count] = string.substring(0, string.length());
            } else {
                result[count] = string.substring(0, end);
                string = string.substring(end + 1);
            }

            count++;
        } while (end != -1);

        String[] res = new String[count];
        System.arraycopy(result, 0, res, 0, count);

        return res;
    }
}
