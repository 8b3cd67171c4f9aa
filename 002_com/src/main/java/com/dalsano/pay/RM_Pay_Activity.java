/*
 * Starts a payment from the "payParam" JSON extra. onCreate reads token_id and app_id, builds a
 * RequestMsg with the WX_APP_TYPE trade type and hands it to PayPlugin.unifiedAppPay. A bad extra
 * or any exception reports an error code through RM_Pay's event and finishes. The static activity
 * and appId fields hold the latest instance and app id.
 */
package com.dalsano.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import org.json.JSONObject;

public class RM_Pay_Activity extends Activity {
    public static Activity activity;
    public static String appId;
    private boolean secondResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent intent = getIntent();
        try {
            if (intent != null) {
                String payParam = intent.getStringExtra("payParam");
                if (!TextUtils.isEmpty(payParam)) {
                    JSONObject jsonObject = new JSONObject(payParam);
                    // getString throws when a key is absent, which lands in the catch with -1009;
                    // a present but empty value takes the -1008 branch instead.
                    String token_id = jsonObject.getString("token_id");
                    String app_id = jsonObject.getString("app_id");

                    if (!TextUtils.isEmpty(token_id) && !TextUtils.isEmpty(app_id)) {
                        RequestMsg msg = new RequestMsg();
                        msg.setTokenId(token_id);
                        msg.setTradeType(MainApplication.WX_APP_TYPE);
                        appId = app_id;
                        msg.setAppId(app_id);
                        // The activity stays open here so onResume can see the return.
                        PayPlugin.unifiedAppPay(this, msg);
                    } else {
                        RM_Pay.getInstance().mEvent.on_Result(-1008, "获取令牌异常2");
                        finish();
                    }
                } else {
                    RM_Pay.getInstance().mEvent.on_Result(-1008, "获取令牌异常2");
                    finish();
                }
            } else {
                RM_Pay.getInstance().mEvent.on_Result(-1009, "支付失败1");
                finish();
            }
        } catch (Exception e) {
            RM_Pay.getInstance().mEvent.on_Result(-1009, "支付失败2");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Close once the user comes back from the payment screen
        if (secondResume)
            finish();
        // The first resume follows onCreate directly, so it only sets the flag.
        secondResume = true;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both arguments turns off the closing animation.
        overridePendingTransition(0, 0);
    }

}
