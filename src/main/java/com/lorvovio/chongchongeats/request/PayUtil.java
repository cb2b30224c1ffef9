/*
 * Runs an in-app WeChat payment in two steps. toPay turns the item into JSON with Gson and POSTs
 * it to the given backend through a Volley queue. The backend's JSON reply goes to pay, which
 * copies its fields into a PayReq, signs them and hands the request to the WeChat API registered
 * in the constructor. Failures are only logged; the caller gets no result.
 */
package com.lorvovio.chongchongeats.request;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lorvovio.chongchongeats.Constants;
import com.lorvovio.chongchongeats.bean.MerchandiseInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the game's backend for a WeChat order for one item, then hands the signed payment request
 * to WeChat.
 */
public class PayUtil {

	private static final String TAG = "PayUtil";

	private final IWXAPI api;

	private final RequestQueue requestQueue;

	public PayUtil(Activity activity) {
		// Registration under the app id comes before any sendReq, and the same id goes into each
		// request and its signature.
		api = WXAPIFactory.createWXAPI(activity, Constants.APP_ID);
		api.registerApp(Constants.APP_ID);
		requestQueue = Volley.newRequestQueue(activity);
	}

	public void toPay(MerchandiseInfo merchandiseInfo, String backendUrl) {
		if (merchandiseInfo == null) {
			Log.e(TAG, "no merchandise to pay for");
			return;
		}
		JSONObject order;
		try {
			// Gson writes the public fields by name, e.g. {"id":"7","name":"Bone","price":600},
			// and that object is the POST body.
			order = new JSONObject(new Gson().toJson(merchandiseInfo));
		} catch (JSONException e) {
			Log.e(TAG, "bad merchandise", e);
			return;
		}
		Log.d(TAG, "order asked for: " + order);
		// The reply arrives later on Volley's delivery thread, the main thread by default, and pay
		// runs there.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, backendUrl, order,
				response -> pay(response),
				error -> Log.e(TAG, "the backend gave no order: " + error, error));
		// The tag lets all of this class's pending requests be cancelled together through the
		// queue.
		request.setTag(TAG);
		requestQueue.add(request);
	}

	private void pay(JSONObject order) {
		PayReq request = new PayReq();
		request.appId = Constants.APP_ID;
		// optString gives "" for a missing field, so an incomplete reply is still signed and sent.
		request.partnerId = order.optString("partnerid");
		request.prepayId = order.optString("prepayid");
		request.nonceStr = order.optString("noncestr");
		request.timeStamp = order.optString("timestamp");
		request.packageValue = "Sign=WXPay";
		// WeChat's rule for app payment: the fields sorted by name, then the key, MD5 in upper case
		Map<String, String> fields = new TreeMap<>();
		fields.put("appid", request.appId);
		fields.put("partnerid", request.partnerId);
		fields.put("prepayid", request.prepayId);
		fields.put("noncestr", request.nonceStr);
		fields.put("timestamp", request.timeStamp);
		fields.put("package", request.packageValue);
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			// With the TreeMap's order the text reads
			// appid=…&noncestr=…&package=Sign=WXPay&partnerid=…&prepayid=…&timestamp=…& followed
			// by key=.
			signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
		}
		signed.append("key=").append(Constants.API_KEY);
		request.sign = md5(signed.toString()).toUpperCase();
		Log.d(TAG, "signed request: " + fields + " sign=" + request.sign);
		boolean sent = api.sendReq(request);
		Log.d(TAG, "WeChat took the payment request: " + sent);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// BigInteger drops leading zero bytes, so %032x pads the hex back to 32 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (java.security.NoSuchAlgorithmException e) {
			// MD5 is required of every Java platform, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
