/*
 * Static Android helpers: running a task on the main thread, and reading the SIM serial and the
 * WiFi MAC address from system services.
 */
package com.dalsano.common.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

public class AndroidUtils {

	/**
	 * 在主线程运行：在主线程调用时立即运行，否则投递到主线程
	 * 
	 * @param runnable
	 */
	public static void runOnMainThread(Runnable runnable) {
		// Compares loopers, so a call from the main thread runs the task before returning, while
		// any other thread only queues it.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * 获取SIM卡序列号
	 * 
	 * @param context
	 */
	public static String getIccid(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// May return null, for example when no SIM is present.
		return manager.getSimSerialNumber();
	}

	/**
	 * 获取WiFi的MAC地址
	 * 
	 * @param context
	 */
	public static String getMacAddress(Context context) {
		WifiManager manager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return manager.getConnectionInfo().getMacAddress();
	}
}
