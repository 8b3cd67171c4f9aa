/*
 * Singleton client that starts an app payment against a remote gateway. init must run first to
 * store the app id, partner id, signing key and a request queue; otherwise pay reports -1001. The
 * public pay shows a progress dialog and wraps the caller's listener in mEvent. getTokenId then
 * checks the order fields and sends a signed GET; when the server answers with return_code 0, it
 * opens RM_Pay_Activity with the payParam JSON. Every outcome, including those found later by
 * RM_Pay_Activity and WXPayEntryActivity, is reported through the shared public mEvent, which the
 * wrapper clears after its first result.
 */
package com.dalsano.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalsano.android.volley.clone.MyStringRequest;
import com.dalsano.android.volley.clone.RequestQueue;
import com.dalsano.android.volley.clone.Response;
import com.dalsano.android.volley.clone.VolleyError;
import com.dalsano.android.volley.clone.toolbox.Volley;
import com.dalsano.common.utils.AndroidUtils;
import com.dalsano.common.utils.TelephoneUtil;
import com.switfpass.pay.utils.MD5;
import com.switfpass.pay.utils.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RM_Pay {
	// 全局唯一实例
	private static RM_Pay sInstance = null;
	// 请求队列
	private RequestQueue mVolleyQueue;
	// 请求context
	public Context mContext;
	// 应用id
	private String mAppId;
	// 商户号
	private String mPartnerId;
	// 商户秘钥
	private String mKey;
	/**
	 * Activity from the latest pay call; it is the dialog's context, the source for reading IMSI
	 * and IMEI, and the context that starts RM_Pay_Activity.
	 */
	private Activity mActivity;
	/**
	 * Public so the pay activities can report through getInstance(); during a payment it holds the
	 * wrapper built in the public pay, and it is null once that wrapper has delivered a result.
	 */
	public RM_Event mEvent;
	private ProgressDialog mDialog;
	private HomeWatcher mHomeWatcher;

	// 获取全局唯一实例
	public static synchronized RM_Pay getInstance() {
		if (sInstance == null) {
			sInstance = new RM_Pay();
		}
		return sInstance;
	}

	/**
	 * @Description: 初始化操作
	 * @param context
	 *            应用全局context
	 * @param appId
	 *            应用ID
	 * @param partnerId
	 *            商户号
	 * @param key
	 *            商户秘钥
	 */
	public void init(Context context, String appId, String partnerId,
			String key) {
		this.mContext = context;
		// A new request queue is created on every init call, bound to the given context.
		mVolleyQueue = Volley.newRequestQueue(context);
		mAppId = appId;
		mPartnerId = partnerId;
		mKey = key;
	}

	/**
	 * @Description: 支付
	 * @param activity
	 *            支付发起页面(一般传当前Activity)
	 * @param total_fee
	 *            支付金额
	 * @param body
	 *            道具名称
	 * @param channelOrderId
	 *            订单号
	 * @param notify_url
	 *            通知地址
	 * @param event
	 *            支付事件监听器
	 */
	private void pay(Activity activity, String total_fee, String body,
			String channelOrderId, String notify_url, RM_Event event) {
		mActivity = activity;
		mEvent = event;
		if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPartnerId)
				|| TextUtils.isEmpty(mKey)) {
			Toast.makeText(activity, "初始化失败，请先初始化", Toast.LENGTH_SHORT).show();
			mEvent.on_Result(-1001, "支付初始化失败");
			return;
		}
		getTokenId(channelOrderId, total_fee, body, notify_url);
	}

	/**
	 * @Description: 支付
	 * @param activity
	 *            支付发起页面(一般传当前Activity)
	 * @param total_fee
	 *            支付金额
	 * @param body
	 *            道具名称
	 * @param detail
	 *            道具描述
	 * @param channelOrderId
	 *            订单号
	 * @param attach
	 *            附加信息
	 * @param notify_url
	 *            通知地址
	 * @param event
	 *            支付事件监听器
	 */
	public void pay(final Activity activity, final String total_fee,
			final String body, String detail, final String channelOrderId,
			String attach, final String notify_url, final RM_Event event) {
		
		
		mActivity = activity;
		// The dialog is shown before any check, so validation failures also pass through the
		// wrapper, which dismisses it.
		showDialog();
		// The wrapper dismisses the dialog, forwards the result to the caller, then sets mEvent to
		// null, which later callbacks test to tell that a result was already given.
		mEvent = new RM_Event(){
			@Override
			public void on_Result(int state, String err) {
				dismissDialog();
				event.on_Result(state, err);
				mEvent = null;
			}
		};

		if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPartnerId)
				|| TextUtils.isEmpty(mKey)) {
			
			AndroidUtils.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(activity, "初始化失败，请先初始化", Toast.LENGTH_SHORT).show();					
				}
			});			
			mEvent.on_Result(-1001, "支付初始化失败");
			return;
		}
		// Argument order differs from pay: the fixed payType "1000" comes before total_fee.
		getTokenId(channelOrderId, "1000", total_fee, body, detail, attach,
				notify_url);
	}

	private void getTokenId(String channelOrderId, String total_fee,
			String body, String notify_url) {
		getTokenId(channelOrderId, "1000", total_fee, body, "", "", notify_url);
	}

	@SuppressLint("SimpleDateFormat")
	private void getTokenId(String channelOrderId, String payType,
			String total_fee, String body, String detail, String attach,
			String notify_url) {
		// Each validation failure reports its own code: a 33-character channelOrderId gives -1011,
		// total_fee "0" gives -1005, an empty body -1012 and an empty notify_url -1013.
		if (TextUtils.isEmpty(channelOrderId) || channelOrderId.length() > 32) {
			mEvent.on_Result(-1011, "订单不合法");
			return;
		}
		// total_fee is read as an integer amount that must be at least 1, so "1" passes and "0"
		// fails.
		if (TextUtils.isEmpty(total_fee) || Integer.valueOf(total_fee) < 1) {
			mEvent.on_Result(-1005, "金额非法");
			return;
		}
		if (TextUtils.isEmpty(body) || body.length() < 1) {
			mEvent.on_Result(-1012, "道具名非法");
			return;
		}
		if (TextUtils.isEmpty(notify_url) || notify_url.length() < 1) {
			mEvent.on_Result(-1013, "支付通知url非法");
			return;
		}
		Uri.Builder b = Uri.parse(
				String.format("https://%s/%s", "third.payserver.example",
						"thirdPay/pay/gateway")).buildUpon();
		b.appendQueryParameter("appId", mAppId);
		b.appendQueryParameter("partnerId", mPartnerId);
		// Device IMSI and IMEI are read through TelephoneUtil using mActivity.
		b.appendQueryParameter("imsi", TelephoneUtil.getIMSI(mActivity));
		b.appendQueryParameter("deviceCode", TelephoneUtil.getIMEI(mActivity));
		b.appendQueryParameter("channelOrderId", channelOrderId);
		b.appendQueryParameter("platform", "1");
		// attach and detail are sent only when non-empty; the other fields are always present.
		if (!TextUtils.isEmpty(attach)) {
			b.appendQueryParameter("attach", attach);
		}
		b.appendQueryParameter("totalFee", total_fee);
		b.appendQueryParameter("body", body);
		if (!TextUtils.isEmpty(detail)) {
			b.appendQueryParameter("detail", detail);
		}
		b.appendQueryParameter("version", "2.0");
		b.appendQueryParameter("payType", payType);
		// The same millisecond timestamp goes into both the query and the signature input, so the
		// server can recompute the sign.
		String timeStamp = String.valueOf(System.currentTimeMillis());
		b.appendQueryParameter("timeStamp", timeStamp);

		// Only appId, totalFee and timeStamp form the signature input; the other query fields,
		// including notifyUrl appended after sign, are not part of it.
		Map<String, String> token_sign = new HashMap<String, String>();
		token_sign.put("appId", mAppId);
		token_sign.put("totalFee", total_fee);
		token_sign.put("timeStamp", timeStamp);
		String sign = createSign(mKey, token_sign);
		b.appendQueryParameter("sign", sign);
		b.appendQueryParameter("notifyUrl", notify_url);

		// 0: GET 请求
		MyStringRequest mReq = new MyStringRequest(0, b
				.toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// An empty body, unparseable JSON or a missing payParam object (getJSONObject
				// throws JSONException) all end as -1000.
				if(!TextUtils.isEmpty(response)){
					try {
						JSONObject object = new JSONObject(response);
						// A response without return_code is treated as -1 and so forwarded as a
						// failure with its return_msg.
						int ret_code = object.optInt("return_code",-1);
						String ret_msg = object.optString("return_msg");
						
						if(ret_code == 0){
							JSONObject payParam = object.getJSONObject("payParam");
							
							if(!TextUtils.isEmpty(payParam.toString())){
								try {
									// 开启充值页面
									Intent intent = new Intent();
									intent.setClass(mActivity,RM_Pay_Activity.class);
									intent.putExtra("payParam", payParam.toString());
									// If starting the activity throws, the caller gets -1014.
									mActivity.startActivity(intent);
								} catch (Exception e) {
						        	mEvent.on_Result(-1014, "上下文非法");
								}
							}else{
								mEvent.on_Result(-1008, "获取令牌异常1");
							}
						}else{
				        	// Non-zero server codes and their messages reach the caller unchanged.
				        	mEvent.on_Result(ret_code, ret_msg);
						}								
					} catch (JSONException e) {
						e.printStackTrace();
						mEvent.on_Result(-1000, "服务器返回数据异常");
					}
				}else{
					mEvent.on_Result(-1000, "服务器返回数据异常");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP errors from the queue report -1000.
				mEvent.on_Result(-1000, "服务器请求失败");
			}
		});
		mVolleyQueue.add(mReq);
	}

	// 创建签名
	private String createSign(String key, Map<String, String> params) {
		// The initial capacity is a rough guess of ten characters per parameter plus the key; the
		// builder grows as needed.
		StringBuilder buf = new StringBuilder((params.size() + 1) * 10);
		// The sign input is the params as written by SignUtils.buildPayParams, followed by "&key="
		// and the merchant key; the result is MD5.md5s of that string, uppercased.
		SignUtils.buildPayParams(buf, params, false);
		buf.append("&key=").append(key);
		String preStr = buf.toString();
		String sign = "";
		try {
			sign = MD5.md5s(preStr).toUpperCase();
		} catch (Exception e) {
			sign = MD5.md5s(preStr).toUpperCase();
		}
		return sign;
	}
	
	private void showDialog(){
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// There is one dialog per payment: dismissDialog nulls the field, so the next pay
				// builds a new dialog on that pay's activity.
				if(mDialog == null){
					mDialog = new ProgressDialog(mActivity);
					mDialog.setMessage("支付处理中");
					mDialog.setIndeterminate(false);
					mDialog.setCanceledOnTouchOutside(false);
					// Cancelable by the back key but not by touches outside it; cancelling
					// dismisses the dialog, which runs the listener below.
					mDialog.setCancelable(true);
					mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The -2 here reaches the caller only while mEvent is set, that is,
							// before the wrapper has delivered a result.
							if(mEvent!=null){
								mEvent.on_Result(-2, "支付取消");
							}
						}
					});
					
					// The window is made 80% opaque and centred.
					Window wd = mDialog.getWindow();
					WindowManager.LayoutParams lp = wd.getAttributes();
					lp.alpha = 0.8f;
					wd.setAttributes(lp);
					wd.setGravity(Gravity.CENTER);

					mDialog.show();
				}else{
					mDialog.show();
				}
			}
		});
	}
	
	/**
	 * Called only from the wrapper in the public pay; clearing the field lets showDialog create a
	 * fresh dialog next time.
	 */
	private void dismissDialog(){
		if(mDialog!=null){
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
