/*
 * Builds a RequestQueue whose pool threads call HttpURLConnection and whose listeners run on the
 * main looper.
 */
package com.dalsano.android.volley.clone.toolbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalsano.android.volley.clone.ExecutorDelivery;
import com.dalsano.android.volley.clone.RequestQueue;

/**
 * 创建请求队列：HurlStack、BasicNetwork，结果在主线程分发
 */
public class Volley {

    /**
     * Each call starts a fresh four-thread pool.
     */
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(new BasicNetwork(new HurlStack()),
                new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }
}
