package com.dalsano.android.volley.clone.toolbox;

import com.dalsano.android.volley.clone.AuthFailureError;
import com.dalsano.android.volley.clone.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * An HTTP stack abstraction.
 * HTTP协议相关，建立一个http堆的抽象接口
 */
public interface HttpStack {
    /**
     * Performs an HTTP request with the given parameters.
     *
     * @param request the request to perform
     * @param additionalHeaders additional headers to be sent
     * @return the HTTP response
     */
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;

}
