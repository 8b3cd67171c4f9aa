package com.switfpass.pay.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the SwiftPass plug-in's sign helper: appends the parameters sorted by key as
 * key=value joined by &amp;, the values URL-encoded as UTF-8 when encoding is true.
 */
public class SignUtils {
    public static void buildPayParams(StringBuilder sb, Map<String, String> payParams,
            boolean encoding) {
        String separator = "";
        for (Map.Entry<String, String> param : new TreeMap<String, String>(payParams).entrySet()) {
            String value = param.getValue();
            try {
                sb.append(separator).append(param.getKey()).append('=')
                        .append(encoding ? URLEncoder.encode(value, "UTF-8") : value);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            separator = "&";
        }
    }
}
