/*
 * Static readers of the device and subscriber identifiers through TelephonyManager, each fetched
 * from the given context.
 */
package com.dalsano.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephoneUtil {

	/**
	 * 获取设备号(IMEI)
	 * 
	 * @param context
	 */
	public static String getIMEI(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getDeviceId();
	}

	/**
	 * 获取用户识别码(IMSI)
	 * 
	 * @param context
	 */
	public static String getIMSI(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Like getDeviceId, this can return null when the value is unavailable, such as with no
		// SIM.
		return manager.getSubscriberId();
	}
}
