/*
 * Schedules and cancels repeating alarms that fire a PendingIntent at a fixed interval, using
 * AlarmManager on the elapsed-realtime clock. The service variants build an Intent for the given
 * class and action, wrap it as a service PendingIntent with request code 0, and hand it to the
 * generic start or stop method. Stopping works because a PendingIntent rebuilt from the same
 * class, action and request code matches the scheduled one, so cancel removes that alarm.
 */
package com.dalsano.common.utils;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class PollingUtil {

	/**
	 * 开启轮询服务
	 * 
	 * @param context
	 * @param mills
	 *            时间间隔
	 * @param pendingIntent
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public static void startPolling(Context context, int mills,
			PendingIntent pendingIntent) {
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// The first alarm fires at once, at the current elapsed time, and then every mills
		// milliseconds; for example, 60000 gives one alarm a minute. ELAPSED_REALTIME does not
		// wake a sleeping device.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime(), mills, pendingIntent); // 开始轮询
	}

	/**
	 * 停止轮询服务
	 * 
	 * @param context
	 * @param pendingIntent
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public static void stopPolling(Context context, PendingIntent pendingIntent) {
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(pendingIntent);
	}

	/**
	 * 开启轮询服务
	 * 
	 * @param context
	 * @param mills
	 *            时间间隔
	 * @param cls
	 *            继承Service服务的类
	 * @param action
	 *            Intent的action
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public static void startPollingService(Context context, int mills,
			Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// With FLAG_UPDATE_CURRENT, a matching PendingIntent is reused and its extras are
		// refreshed, so repeated starts replace the alarm rather than add another.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		startPolling(context, mills, pendingIntent);
	}

	/**
	 * 停止轮询服务
	 * 
	 * @param context
	 * @param cls
	 * @param action
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public static void stopPollingService(Context context, Class<?> cls,
			String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		stopPolling(context, pendingIntent);
	}
}
