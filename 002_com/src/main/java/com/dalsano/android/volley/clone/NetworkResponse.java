package com.dalsano.android.volley.clone;

import java.util.Map;

/**
 * Data and headers returned from {@link Network#performRequest(Request)}.
 * 网络请求返回的状态码、数据和响应头
 */
public class NetworkResponse {
    /** HTTP状态码 */
    public final int statusCode;

    /** 响应数据 */
    public final byte[] data;

    /** 响应头 */
    public final Map<String, String> headers;

    /**
     * As built by BasicNetwork, data is never null: no body gives an empty array. Headers keep one
     * value per name.
     */
    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
