/*
 * Turns a merchandise JSON string into a MerchandiseInfo with Gson and passes it, with the backend
 * URL, to a PayUtil built once from the activity in the constructor.
 */
package com.lorvovio.chongchongeats;

import android.app.Activity;
import android.util.Log;

import com.lorvovio.chongchongeats.bean.MerchandiseInfo;
import com.lorvovio.chongchongeats.request.PayUtil;
import com.google.gson.Gson;

public class WechatPaymentUtils {

	private Activity activity;

	private PayUtil payUtil;

	String REQUEST_TAG = "WechatPaymentUtils";

	public WechatPaymentUtils(Activity activity) {
		this.activity = activity;
		payUtil = new PayUtil(activity);
	}

	public void PurchaseProduct(String merchandiseInfoJsonStr, String backendUrl) {
		Gson gson = new Gson();
		// Malformed JSON makes Gson throw here, before logging or payment.
		MerchandiseInfo merchandiseInfo = gson.fromJson(merchandiseInfoJsonStr, MerchandiseInfo.class);
		Log.d(REQUEST_TAG, merchandiseInfoJsonStr);
		payUtil.toPay(merchandiseInfo, backendUrl);
	}
}
