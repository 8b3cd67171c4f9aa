package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's factory. There is no WeChat app here: handleIntent reads the
 * answer from the extras below (a test, as the WeChat app, puts them in the intent that starts
 * WXPayEntryActivity) and hands it to onResp. It answers unpaid: no error code gives -1.
 */
public class WXAPIFactory {
    /** Extra: the answer's type; 5 (a pay answer) when absent. */
    public static final String EXTRA_RESP_TYPE = "wxstub.resp_type";
    /** Extra: the answer's error code; -1 when absent. */
    public static final String EXTRA_ERR_CODE = "wxstub.err_code";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_RESP_TYPE, 5),
                        intent.getIntExtra(EXTRA_ERR_CODE, -1)));
                return true;
            }
        };
    }
}
