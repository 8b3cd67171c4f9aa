/*
 * Contract that executes one request and returns its raw network response.
 */
package com.dalsano.android.volley.clone;

/**
 * 执行网络请求
 */
public interface Network {

    NetworkResponse performRequest(Request<?> request) throws VolleyError;

}
