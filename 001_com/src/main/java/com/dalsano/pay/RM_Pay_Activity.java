/*
 * Activity started by RM_Pay with the gateway's payParam JSON; it reads token_id and app_id and
 * hands them to PayPlugin.unifiedAppPay as a WX_APP_TYPE request. It stores itself and the app id
 * in static fields so WXPayEntryActivity can build its API and finish this screen once the result
 * arrives. Any failure here is reported through RM_Pay's mEvent, and the screen finishes.
 */
package com.dalsano.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import org.json.JSONObject;

public class RM_Pay_Activity extends Activity {
	public static Activity activity;
	public static String appId;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		Intent intent = getIntent();
		try {
			if (intent != null) {
				String payParam_str = intent.getStringExtra("payParam");
				if (!TextUtils.isEmpty(payParam_str)) {
					JSONObject payParam = new JSONObject(payParam_str);
					
					// getString throws when a key is missing, which the catch below reports as
					// -1009.
					String token_id = payParam.getString("token_id");
					String app_id = payParam.getString("app_id");
					
					if (!TextUtils.isEmpty(token_id) && !TextUtils.isEmpty(app_id)) {
						RequestMsg msg = new RequestMsg();
						
						msg.setTokenId(token_id);
						msg.setTradeType(MainApplication.WX_APP_TYPE);
						// Set only once both values are present; WXPayEntryActivity reports -1008
						// while it is empty.
						appId = app_id;
						msg.setAppId(app_id);
						
						PayPlugin.unifiedAppPay(this, msg);
					}else{
			        	RM_Pay.getInstance().mEvent.on_Result(-1008, "获取令牌异常2");
			        	finish();
					}
				}else{
		        	RM_Pay.getInstance().mEvent.on_Result(-1008, "获取令牌异常2");
		        	finish();
				}
			}else{
	        	RM_Pay.getInstance().mEvent.on_Result(-1009, "支付失败1");
	        	finish();	
			}
		} catch (Exception e) {
			RM_Pay.getInstance().mEvent.on_Result(-1009, "支付失败2");
        	finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode,
    		KeyEvent event) {
    	// A first back press reports -3 and closes this screen only while a result is still
    	// pending in mEvent; otherwise normal back handling runs.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		if(activity!=null){
    			if(RM_Pay.getInstance().mEvent != null){
    				RM_Pay.getInstance().mEvent.on_Result(-3, "支付取消");
		    		finish();
		    		return true;
    			}
    		}else{
    			if(RM_Pay.getInstance().mEvent != null)
    				RM_Pay.getInstance().mEvent.on_Result(-3, "支付取消");
    		}
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
