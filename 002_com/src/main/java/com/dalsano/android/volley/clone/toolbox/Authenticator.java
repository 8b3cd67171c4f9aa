package com.dalsano.android.volley.clone.toolbox;

import com.dalsano.android.volley.clone.AuthFailureError;

/**
 * An interface for retrieving an auth token.
 */
public interface Authenticator {

    /**
     * 取得认证令牌
     */
    public String getAuthToken() throws AuthFailureError;

    /**
     * 使认证令牌失效
     */
    public void invalidateAuthToken(String token);
}
