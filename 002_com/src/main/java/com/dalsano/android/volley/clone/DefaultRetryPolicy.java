/*
 * Keeps a per-request timeout and retry count that grow on each retry. With a backoff multiplier
 * of 1 the timeout doubles, and a second retry rethrows the error.
 */
package com.dalsano.android.volley.clone;

/**
 * Default retry policy for requests.
 * 默认重试策略：超时时间、重试次数和退避倍数
 */
public class DefaultRetryPolicy implements RetryPolicy {

    /** 默认超时时间 */
    private static final int DEFAULT_TIMEOUT_MS = 2500;

    /** 默认重试次数 */
    private static final int DEFAULT_MAX_RETRIES = 1;

    /** 默认退避倍数 */
    private static final float DEFAULT_BACKOFF_MULT = 1f;

    private int mCurrentTimeoutMs = DEFAULT_TIMEOUT_MS;
    private int mCurrentRetryCount;

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        mCurrentRetryCount++;
        // With the multiplier 1 the timeout adds itself: 2500 ms becomes 5000 ms on the first
        // retry.
        mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * DEFAULT_BACKOFF_MULT);
        // Count 1 passes and count 2 exceeds the maximum of 1, so a request gets two attempts
        // before the error is rethrown.
        if (mCurrentRetryCount > DEFAULT_MAX_RETRIES) {
            throw error;
        }
    }
}
