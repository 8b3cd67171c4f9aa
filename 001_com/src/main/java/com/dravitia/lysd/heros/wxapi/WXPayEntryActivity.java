/*
 * Receives the WeChat pay callback for this app package. onCreate builds an IWXAPI with the app id
 * that RM_Pay_Activity stored and lets it dispatch the launch intent to onResp. onResp turns the
 * response into a result on RM_Pay's mEvent and finishes both itself and RM_Pay_Activity.
 */
package com.dravitia.lysd.heros.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalsano.pay.RM_Pay;
import com.dalsano.pay.RM_Pay_Activity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    

    	// Without an app id the callback cannot be handled, so -1008 is reported and the screen
    	// closes.
    	if(!TextUtils.isEmpty(RM_Pay_Activity.appId)){
	    	api = WXAPIFactory.createWXAPI(this, RM_Pay_Activity.appId);
	        api.handleIntent(getIntent(), this);
    	}else{
    		RM_Pay.getInstance().mEvent.on_Result(-1008, "获取令牌异常2");
    		finish();
    	}
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // setIntent keeps getIntent in step with the newest callback intent before it is handled.
	    setIntent(intent);
	    api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		
		
		// mEvent is null once the wrapper has delivered a result, so both screens just close
		// without reporting again.
		if(RM_Pay.getInstance().mEvent == null && RM_Pay_Activity.activity!=null){
			RM_Pay_Activity.activity.finish();
			finish();
			return;
		}
		
		if(RM_Pay.getInstance().mEvent == null && RM_Pay_Activity.activity ==null){

			finish();
			return;
		}
		
		// 5: 微信支付回调类型
		if (resp.getType() == 5) {
			// errCode 0 maps to 0 and -2 maps to -2; any other errCode, or a response of another
			// type, gives -1009, and an exception while reporting gives -1010.
			try {
				if(resp.errCode == 0){
					RM_Pay.getInstance().mEvent.on_Result(0, "支付成功");
					RM_Pay_Activity.activity.finish();
					finish();
				}else if(resp.errCode == -2){
					RM_Pay.getInstance().mEvent.on_Result(-2, "支付取消");
					RM_Pay_Activity.activity.finish();
					finish();
				}else{
					RM_Pay.getInstance().mEvent.on_Result(-1009, "支付失败");
					RM_Pay_Activity.activity.finish();
					finish();
				}
			} catch (Exception e) {
				RM_Pay.getInstance().mEvent.on_Result(-1010, "接收微信支付结果异常");
				RM_Pay_Activity.activity.finish();
				finish();
			}
		}else{
			RM_Pay.getInstance().mEvent.on_Result(-1009, "支付失败");
			RM_Pay_Activity.activity.finish();
			finish();
		}
	}
}
