package com.lorvovio.chongchongeats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * BroadcastReceiver that registers this app with WeChat when it receives a broadcast.
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		// Registering on every broadcast repeats the same call with the same app id, so receiving
		// the broadcast more than once is harmless.
		api.registerApp(Constants.APP_ID);
	}
}
