package com.switfpass.pay.activity;

import android.app.Activity;
import android.util.Log;

import com.switfpass.pay.bean.RequestMsg;

/**
 * Stand-in for the SwiftPass plug-in. The real one opens the WeChat app with the token; there is
 * none here, so it logs what it was handed and starts nothing.
 */
public class PayPlugin {
    public static final String TAG = "PayPluginStub";

    public static void unifiedAppPay(Activity activity, RequestMsg msg) {
        Log.i(TAG, "unifiedAppPay " + msg);
    }
}
