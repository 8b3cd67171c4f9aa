package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request type (a type only).
 */
public abstract class BaseReq {
}
