/*
 * Callback that receives a payment result code and message.
 */
package com.dalsano.pay;

public interface RM_Event {
	/**
	 * 支付回调接口
	 */
	public void on_Result(int code, String msg);
}
