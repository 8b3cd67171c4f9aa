/*
 * Turns one request into a NetworkResponse by calling the HTTP stack in a loop. Each pass reads
 * the body fully and flattens the headers, then the status decides the outcome. A timeout uses up
 * one retry of the request's policy and loops again with the longer timeout; once the policy gives
 * up, its TimeoutError propagates. Other I/O failures end the loop at once.
 */
package com.dalsano.android.volley.clone.toolbox;

import com.dalsano.android.volley.clone.ClientError;
import com.dalsano.android.volley.clone.Network;
import com.dalsano.android.volley.clone.NetworkError;
import com.dalsano.android.volley.clone.NetworkResponse;
import com.dalsano.android.volley.clone.NoConnectionError;
import com.dalsano.android.volley.clone.Request;
import com.dalsano.android.volley.clone.ServerError;
import com.dalsano.android.volley.clone.TimeoutError;
import com.dalsano.android.volley.clone.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * A network performing requests over an {@link HttpStack}.
 * 通过HttpStack执行请求：2xx返回数据，4xx为ClientError，其它为ServerError，超时按重试策略重试
 */
public class BasicNetwork implements Network {
    private final HttpStack mHttpStack;

    public BasicNetwork(HttpStack httpStack) {
        mHttpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            // Declared outside the try so the IOException handler can tell whether a response had
            // arrived.
            HttpResponse httpResponse = null;
            try {
                // The extra-headers map passed here is always empty.
                httpResponse = mHttpStack.performRequest(request, new HashMap<String, String>());
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // A missing entity becomes an empty body rather than null.
                byte[] data = httpResponse.getEntity() == null ? new byte[0]
                        : EntityUtils.toByteArray(httpResponse.getEntity());
                // Only one value per name is kept; a later header with the same name overwrites an
                // earlier one.
                Map<String, String> headers = new HashMap<String, String>();
                for (Header header : httpResponse.getAllHeaders()) {
                    headers.put(header.getName(), header.getValue());
                }
                NetworkResponse networkResponse = new NetworkResponse(statusCode, data, headers);
                // For example 204 returns and 404 becomes ClientError, while 301 and 503 both end
                // as ServerError, since only 2xx and 4xx are singled out.
                if (statusCode >= 200 && statusCode <= 299) {
                    return networkResponse;
                }
                if (statusCode >= 400 && statusCode <= 499) {
                    throw new ClientError(networkResponse);
                }
                // ClientError and ServerError are not IOExceptions, so they leave the loop without
                // a retry.
                throw new ServerError(networkResponse);
            } catch (SocketTimeoutException e) {
                // This catch must stay above the IOException one, because SocketTimeoutException
                // is an IOException; retry rethrows once the policy is spent, otherwise the loop
                // goes round.
                request.getRetryPolicy().retry(new TimeoutError());
            } catch (IOException e) {
                // No response yet means the connection itself failed, such as a refused port,
                // giving NoConnectionError; a failure while reading the body gives NetworkError.
                if (httpResponse == null) {
                    throw new NoConnectionError(e);
                }
                throw new NetworkError(e);
            }
        }
    }
}
