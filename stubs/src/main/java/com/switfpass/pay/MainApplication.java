package com.switfpass.pay;

/**
 * Stand-in for the SwiftPass pay plug-in, which can't be had here: only the trade type
 * constant that RM_Pay_Activity passes.
 */
public class MainApplication {
    /** Trade type for WeChat app pay (the stand-in's own value). */
    public static final String WX_APP_TYPE = "wechat.app";
}
