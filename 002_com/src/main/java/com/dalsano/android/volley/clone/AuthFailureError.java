package com.dalsano.android.volley.clone;

/**
 * Error indicating that there was an authentication failure when performing a Request.
 * 认证失败错误
 */
public class AuthFailureError extends VolleyError {
}
