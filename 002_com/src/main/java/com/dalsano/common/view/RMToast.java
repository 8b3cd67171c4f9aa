/*
 * Shows toasts through the context held by the RM_Pay singleton, and does nothing while that
 * context is unset or the text is empty. Resource ids are first resolved to strings, and a missing
 * resource is only logged. The toast is posted to the main thread, so callers may use any thread.
 */
package com.dalsano.common.view;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalsano.common.utils.AndroidUtils;
import com.dalsano.pay.RM_Pay;

public class RMToast {

	public static void showToast(int resId) {
		showToast(resId, Toast.LENGTH_LONG);
	}

	public static void showToast(final String text) {
		showToast(text, Toast.LENGTH_LONG);
	}

	public static void showToast(final int resId, final int duration) {
		try {
			if (null == RM_Pay.getInstance().mContext)
				return;
			final String text = RM_Pay.getInstance().mContext.getString(resId);
			showToast(text, duration);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void showToast(final String text, final int duration) {
		if (null == RM_Pay.getInstance().mContext)
			return;
		if (TextUtils.isEmpty(text))
			return;
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(RM_Pay.getInstance().mContext, text, duration)
						.show();
			}
		});
	}
}
