package com.ixronia.andrd.utils;

import java.io.InputStream;
import java.net.URL;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.ixronia.andrd.R;

/**
 * Static helpers for the screens and the request threads.
 */
public class AppUtils {

	private static final String TAG = "AppUtils";

	/**
	 * The number without separators: digits, '+', '*', '#' and the dial characters stay. Null
	 * gives null.
	 */
	public static String normalisePhoneNumber(String number) {
		return number == null ? null : PhoneNumberUtils.stripSeparators(number);
	}

	/**
	 * The handset model the servers are told about.
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * The package versionName, or the "unknown" text when the package cannot be read.
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return context.getString(R.string.unknown);
		}
	}

	/**
	 * Downloads and decodes the image at url; null when it cannot be fetched or decoded.
	 */
	public static Bitmap loadImageFromUrl(String url) {
		InputStream is = null;
		try {
			is = new URL(url).openStream();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			Log.w(TAG, "Failed to load image " + url, e);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
