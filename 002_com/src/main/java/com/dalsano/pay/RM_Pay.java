/*
 * Drives one payment through a process-wide singleton whose credentials are set by init. pay
 * validates the order, requests a payment token from the gateway over the Volley queue, and on
 * success launches RM_Pay_Activity with the returned payParam. Results go through mEvent, a
 * wrapper that calls the caller's callback, sends a report to the sync endpoint and then clears
 * itself. The client IP is filled by a background thread, and the orderId from the gateway reply
 * is reused by the report, so both fields are shared across requests. init must run before pay.
 */
package com.dalsano.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RM_Pay {

	/**
	 * Created lazily by getInstance and never reassigned afterwards, so field values carry over
	 * from one payment to the next.
	 */
	private static RM_Pay sInstance;

	/** 上下文 */
	public Context mContext;
	/** 访问外网接口时需要使用的队列 */
	private RequestQueue mVolleyQueue;
	/** APPID */
	private String mAppId;
	/** 商户ID */
	private String mPartnerId;
	/** 密钥 */
	private String mKey;
	/** 支付活动 */
	private Activity mActivity;
	/** 域名 */
	private String hostName = "pay-gateway.example";
	/** SDK版本号 */
	public static String RMSDKVersion = "1.3.0";
	/** 支付回调 */
	public RM_Event mEvent;

	/**
	 * Singleton pattern
	 */
	public static synchronized RM_Pay getInstance() {
		// Because the method is synchronized, concurrent first calls still create only one
		// instance.
		if (sInstance == null) {
			sInstance = new RM_Pay();
		}
		return sInstance;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param appId
	 *            APPID
	 * @param partnerId
	 *            商户ID
	 * @param key
	 *            密钥
	 */
	public void init(Context context, String appId, String partnerId, String key) {
		// Kept public because RMToast reads it to show toasts.
		mContext = context;
		mVolleyQueue = Volley.newRequestQueue(context);
		mAppId = appId;
		mPartnerId = partnerId;
		mKey = key;
		// Starts the IP lookup early so that clientIp is more likely to be set when pay builds its
		// URL; the lookup is asynchronous and may still be running.
		GetNetIp();
	}

	/**
	 * 支付
	 * 
	 * @param activity
	 *            支付活动
	 * @param totalFee
	 *            支付金额，是10的倍数
	 * @param body
	 *            道具名称
	 * @param detail
	 *            道具描述
	 * @param channelOrderId
	 *            渠道订单号
	 * @param attach
	 *            附加字段
	 * @param notifyUrl
	 *            回调地址
	 * @param event
	 *            支付回调
	 */
	public void pay(final Activity activity, String totalFee, String body,
			String detail, final String channelOrderId, String attach,
			String notifyUrl, final RM_Event event) {
		mActivity = activity;
		// The wrapper runs the caller's callback first, then reports the result with this
		// channelOrderId, and then sets mEvent to null. Later listeners that check for null
		// therefore stay silent after a result has been delivered.
		mEvent = new RM_Event() {
			@Override
			public void on_Result(int code, String msg) {
				event.on_Result(code, msg);
				reportPayResult(code, msg, channelOrderId);
				mEvent = null;
			}
		};
		// All three credentials must have been set by init; otherwise the call fails with -1001
		// before any network work.
		if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPartnerId)
				|| TextUtils.isEmpty(mKey)) {
			AndroidUtils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "初始化失败，请先初始化", Toast.LENGTH_SHORT)
							.show();
				}
			});
			mEvent.on_Result(-1001, "支付初始化失败");
			return;
		}
		// The pay type is fixed at 1000 on this path.
		getTokenId(channelOrderId, "1000", totalFee, body,
				detail, attach, notifyUrl);
	}

	/**
	 * 校验参数（渠道订单号最大不能超过32位，金额为10的倍数），然后启动网络请求，获取支付令牌
	 */
	private void getTokenId(String channelOrderId, String payType,
			String totalFee, String body, String detail, String attach,
			String notifyUrl) {
		// Restarts the background lookup, but this request still uses the current value, which may
		// be empty.
		if (TextUtils.isEmpty(ip))
			GetNetIp();
		// The order id must be 1 to 32 characters long.
		if (TextUtils.isEmpty(channelOrderId) || channelOrderId.length() > 32) {
			mEvent.on_Result(-1011, "订单不合法");
			return;
		}
		// The amount must parse as an integer that is at least 10 and divisible by 10. For
		// example, "50" passes, "5" fails the minimum, and "25" fails because 25 % 10 = 5.
		if (TextUtils.isEmpty(totalFee)
				|| Integer.valueOf(totalFee) < 10
				|| Integer.valueOf(totalFee) % 10 != 0) {
			mEvent.on_Result(-1005, "金额非法,请输入10的倍数金额");
			return;
		}
		if (TextUtils.isEmpty(body) || body.length() < 1) {
			mEvent.on_Result(-1012, "道具名非法");
			return;
		}
		if (TextUtils.isEmpty(notifyUrl) || notifyUrl.length() < 1) {
			mEvent.on_Result(-1013, "支付回调url非法");
			return;
		}

		// Uri.Builder encodes each query value. attach and detail are sent only when they are
		// non-empty.
		Uri.Builder builder = Uri.parse(
				String.format("http://%s/%s", hostName, "thirdPay/pay/gateway"))
				.buildUpon();
		builder.appendQueryParameter("appId", mAppId);
		builder.appendQueryParameter("partnerId", mPartnerId);
		builder.appendQueryParameter("channelOrderId", channelOrderId);
		builder.appendQueryParameter("platform", "1");
		builder.appendQueryParameter("totalFee", totalFee);
		builder.appendQueryParameter("body", body);
		builder.appendQueryParameter("sdkVersion", RMSDKVersion);
		if (!TextUtils.isEmpty(attach))
			builder.appendQueryParameter("attach", attach);
		if (!TextUtils.isEmpty(detail))
			builder.appendQueryParameter("detail", detail);
		builder.appendQueryParameter("clientIp", ip);
		// Device fields are best effort: if any lookup throws, the remaining fields in this block
		// are skipped and the request is still sent.
		try {
			builder.appendQueryParameter("deviceName", android.os.Build.MODEL);
			builder.appendQueryParameter("deviceCode",
					android.os.Build.VERSION.RELEASE);
			builder.appendQueryParameter("imei",
					TelephoneUtil.getIMEI(mActivity));
			builder.appendQueryParameter("imsi",
					TelephoneUtil.getIMSI(mActivity));
			builder.appendQueryParameter("iccid",
					AndroidUtils.getIccid(mActivity));
			builder.appendQueryParameter("macAddress",
					AndroidUtils.getMacAddress(mActivity));
		} catch (Exception e) {
			e.printStackTrace();
		}
		builder.appendQueryParameter("version", "2.0");
		builder.appendQueryParameter("payType", payType);
		// The same millisecond timestamp goes into both the query and the signed map, so the two
		// match.
		String time = String.valueOf(System.currentTimeMillis());
		builder.appendQueryParameter("timeStamp", time);

		// Only appId, totalFee and timeStamp feed the sign; the other query fields are not part of
		// it.
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", mAppId);
		params.put("totalFee", totalFee);
		params.put("timeStamp", time);
		builder.appendQueryParameter("sign", createSign(mKey, params));
		builder.appendQueryParameter("notifyUrl", notifyUrl);

		// The reply is JSON. A return_code of 0 with a payParam object opens RM_Pay_Activity; any
		// other code is passed on with return_msg, or with a fallback text when that is empty. A
		// missing or malformed body gives -1000.
		MyStringRequest stringRequest = new MyStringRequest(0,
				builder.toString(), new Response.Listener<String>() {
					@Override
					public void onResponse(final String str) {
						if (!TextUtils.isEmpty(str)) {
							Log.v("DraviTia", str);
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(str);
								// orderId is stored before the code is checked, so reportPayResult
								// sends it even when the payment fails.
								orderId = jsonObj.optString("orderId");
								int code = jsonObj.optInt("return_code", -1);
								String msg = jsonObj.optString("return_msg");
								if (code == 0) {
									// getJSONObject throws when payParam is absent, which leads to
									// the -1000 branch below.
									JSONObject payParam = jsonObj
											.getJSONObject("payParam");
									if (!TextUtils.isEmpty(payParam.toString())) {
										try {
											Intent intent = new Intent();
											intent.setClass(mActivity,
													RM_Pay_Activity.class);
											intent.putExtra("payParam",
													payParam.toString());
											mActivity.startActivity(intent);
										} catch (Exception e) {
											mEvent.on_Result(-1014,
													"上下文非法");
										}
									} else {
										mEvent.on_Result(-1008,
												"获取令牌异常1");
									}

								} else {
									if (!TextUtils.isEmpty(msg)) {
										mEvent.on_Result(code, msg);
									} else {
										mEvent.on_Result(code, "支付失败1");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								mEvent.on_Result(-1000,
										"服务器返回数据异常");
							}

						} else {
							mEvent.on_Result(-1000,
									"服务器返回数据异常");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// mEvent is null once a result has been delivered, so the null check
						// avoids reporting twice.
						if (mEvent != null)
							mEvent.on_Result(-1000,
									"服务器请求失败");
					}
				});
		// The request runs asynchronously, so getTokenId returns before any listener is called.
		mVolleyQueue.add(stringRequest);
		Log.v("DraviTia", stringRequest.getUrl());
	}

	/**
	 * 创建md5签名
	 */
	private String createSign(String key, Map<String, String> params) {
		// The capacity is only a starting size: with 3 params it is (3 + 1) * 10 = 40 characters.
		StringBuilder buf = new StringBuilder((params.size() + 1) * 10);
		// SignUtils builds the parameter string from the map. The secret is then appended as
		// &key=..., and the upper-cased MD5 of the whole string becomes the sign.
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

	/**
	 * 向外网发送支付结果回调
	 * 
	 * @param payCode
	 *            支付结果返回码
	 * @param payResultMsg
	 *            支付结果描述
	 * @param channelOrderId
	 *            渠道订单号
	 */
	private void reportPayResult(int payCode, String payResultMsg,
			String channelOrderId) {

		// Sends the report without waiting for an outcome; the reply is only logged and errors are
		// ignored.
		Uri.Builder builder = Uri.parse(
				String.format("http://%s/%s", hostName, "DataSync/pt/clientSync"))
				.buildUpon();
		builder.appendQueryParameter("appId", mAppId);
		builder.appendQueryParameter("partnerId", mPartnerId);
		builder.appendQueryParameter("channelOrderId", channelOrderId);
		// orderId holds whatever the last gateway reply set, and it may be unset if validation
		// failed before any reply arrived.
		builder.appendQueryParameter("orderId", orderId);
		try {
			builder.appendQueryParameter("deviceName", android.os.Build.MODEL);
			builder.appendQueryParameter("deviceCode",
					android.os.Build.VERSION.RELEASE);
			builder.appendQueryParameter("imei",
					TelephoneUtil.getIMEI(mActivity));
			builder.appendQueryParameter("imsi",
					TelephoneUtil.getIMSI(mActivity));
		} catch (Exception e) {
			e.printStackTrace();
		}

		builder.appendQueryParameter("payType", "1000");
		builder.appendQueryParameter("platform", "1");
		// clientTime has 14 digits, from year down to second, in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = format.format(new Date(System.currentTimeMillis()));
		builder.appendQueryParameter("clientTime", time);
		builder.appendQueryParameter("payResult", String.valueOf(payCode));
		builder.appendQueryParameter("payResultMsg", payResultMsg);

		MyStringRequest stringRequest = new MyStringRequest(0,
				builder.toString(), new Response.Listener<String>() {
					@Override
					public void onResponse(final String str) {
						Log.v("DraviTia", str + " ");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mVolleyQueue.add(stringRequest);
		Log.v("DraviTia", stringRequest.getUrl());
	}

	/**
	 * Client IP written by the GetNetIp thread; it stays empty until a lookup succeeds.
	 */
	private String ip;

	/**
	 * Order id from the last token reply, read by reportPayResult.
	 */
	private String orderId;

	// 开子线程获取IP
	private void GetNetIp() {

		// The network call runs off the calling thread. Failures are only logged and leave ip
		// unchanged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL infoUrl = null;
				InputStream inStream = null;
				try {
					infoUrl = new URL("http://city.ip138.com/ip2city.asp");
					HttpURLConnection httpConnection = (HttpURLConnection) infoUrl
							.openConnection();
					int responseCode = httpConnection.getResponseCode();
					// Only an HTTP 200 reply is read; any other status leaves ip unchanged.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						inStream = httpConnection.getInputStream();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(inStream, "utf-8"));
						StringBuilder strber = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null)
							strber.append(line + "\n");
						inStream.close();

						// 从反馈的结果中提取出IP地址
						int start = strber.indexOf("[");
						// The IP is the text between the first '[' and the next ']'; for example,
						// "ab[xyz]cd" yields "xyz". If either bracket is missing, ip keeps its old
						// value.
						int end = strber.indexOf("]", start + 1);
						if (start < 0 || end < 0)
							return;
						ip = strber.substring(start + 1, end);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						// Closes the stream here as well in case an exception occurred before the
						// close above.
						if (inStream != null)
							inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

}
