/*
 * Shared WeChat app ID and merchant API key; AppRegister registers with APP_ID.
 */
package com.lorvovio.chongchongeats;

public class Constants {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 您申请的AppID
	public static final String API_KEY = "YOUR_WECHAT_API_KEY"; // 您申请的商户号的API密钥

}
