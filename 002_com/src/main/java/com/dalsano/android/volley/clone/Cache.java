package com.dalsano.android.volley.clone;

/**
 * A cache of responses; this clone keeps none, {@link Response#success} takes a null entry.
 * 响应缓存
 */
public interface Cache {

    /** 一条缓存数据 */
    public static class Entry {
    }
}
