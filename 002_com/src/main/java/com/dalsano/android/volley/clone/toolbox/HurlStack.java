/*
 * Performs a request with HttpURLConnection and wraps the outcome in an Apache HttpResponse for
 * BasicNetwork. It merges the headers, takes the method and timeouts from the request, then copies
 * the status, the body stream and the headers. The body stream is handed over unread, and
 * BasicNetwork reads it.
 */
package com.dalsano.android.volley.clone.toolbox;

import com.dalsano.android.volley.clone.AuthFailureError;
import com.dalsano.android.volley.clone.Request;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * An {@link HttpStack} based on {@link HttpURLConnection}.
 * 基于HttpURLConnection的HTTP堆
 */
public class HurlStack implements HttpStack {

    /** 请求方法，下标为Request的method */
    private static final String[] METHODS = { "GET", "POST", "PUT", "DELETE" };

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        HashMap<String, String> map = new HashMap<String, String>(request.getHeaders());
        // Added headers are applied after the request's own, so they replace ones with the same
        // name.
        map.putAll(additionalHeaders);
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        // The method number indexes METHODS: 0 is GET and 3 is DELETE; anything outside 0 to 3
        // throws ArrayIndexOutOfBoundsException.
        connection.setRequestMethod(METHODS[request.getMethod()]);
        // Both timeouts use the retry policy's current value, 2500 ms at first and 5000 ms after
        // one retry.
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        for (Map.Entry<String, String> header : map.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        // This sends the request; a refused connection throws here, before any response object
        // exists, and a read timeout throws SocketTimeoutException.
        int responseCode = connection.getResponseCode();
        // HttpURLConnection returns -1 when the reply yields no status code.
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), responseCode, connection.getResponseMessage()));
        // Statuses of 400 and up carry their body on the error stream; getInputStream would throw
        // for them.
        InputStream inputStream = responseCode < 400 ? connection.getInputStream()
                : connection.getErrorStream();
        // getErrorStream can return null when there is no body; the response then has no entity,
        // which BasicNetwork turns into an empty array.
        if (inputStream != null) {
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContent(inputStream);
            // This is -1 when the length is unknown.
            entity.setContentLength(connection.getContentLength());
            response.setEntity(entity);
        }
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The status line is listed under a null key and is skipped; only the first value of
            // each header is kept.
            if (header.getKey() != null) {
                response.addHeader(header.getKey(), header.getValue().get(0));
            }
        }
        return response;
    }
}
