/*
 * Checks WechatPaymentUtils.PurchaseProduct, which POSTs the merchandise JSON to OrderBackend. The
 * backend records every request and answers with an order, or with HTTP 400 when the id is missing
 * or the price is not positive. From that order the utility builds and signs a payment request for
 * the WeChat SDK. The test sees each step only through messages under the log tag "PayUtil", and
 * it also checks that a refresh broadcast registers the app.
 */
package com.lorvovio.chongchongeats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lorvovio.chongchongeats.backend.OrderBackend;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import unity.Host;

@RunWith(RobolectricTestRunner.class)
public class WechatPaymentUtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final OrderBackend backend;

    public WechatPaymentUtilsTest() throws Exception {
        backend = new OrderBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Returns the first PayUtil message containing the text, or null, so it also serves as a wait
     * condition.
     */
    private static String logged(String text) {
        return ShadowLog.getLogsForTag("PayUtil").stream().map(item -> item.msg)
                .filter(msg -> msg.contains(text)).findFirst().orElse(null);
    }

    @Test
    public void buysAnItemWithAnOrderFromTheBackendSignedByWechatsRule() throws Exception {
        new WechatPaymentUtils(activity).PurchaseProduct("{\"id\":\"coins_100\",\"name\":\"100 coins\",\"price\":600}", backend.url());

        assertTrue(Host.await(() -> logged("WeChat took the payment request") != null));
        assertEquals(600, backend.orders.get(0).getInt("price"));
        // Group 1 is the field list inside the braces, and group 2 is the signature after "sign=".
        Matcher signed = Pattern.compile("\\{(.*)\\} sign=(\\w+)").matcher(logged("signed request"));
        assertTrue(signed.find());
        // Rebuilds the signed string: "{appid=A, noncestr=N}" becomes "appid=A&noncestr=N&key="
        // followed by the API key.
        String fields = signed.group(1).replace(", ", "&") + "&key=" + Constants.API_KEY;
        assertTrue(fields.startsWith("appid=" + Constants.APP_ID + "&noncestr="));
        // %032X keeps the leading zeros that BigInteger drops: a digest whose first byte is 0x0A
        // still prints as 32 uppercase digits, not 31.
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(fields.getBytes("UTF-8"))));
        assertEquals(md5, signed.group(2));
        // no WeChat app on this device: the SDK refuses, nothing is paid
        assertTrue(logged("WeChat took the payment request").endsWith("false"));
    }

    @Test
    public void emptyMerchandiseAsksForNoOrder() throws Exception {
        new WechatPaymentUtils(activity).PurchaseProduct("", backend.url());

        assertTrue(Host.logged("PayUtil", "no merchandise"));
        assertTrue(backend.orders.isEmpty());
    }

    @Test
    public void aBackendThatFailsEndsInAnErrorAndNoPaymentRequest() throws Exception {
        // There is no price, so optInt gives 0 and the backend answers 400; the request is still
        // recorded, hence one order.
        new WechatPaymentUtils(activity).PurchaseProduct("{\"id\":\"coins_100\"}", backend.url());

        assertTrue(Host.await(() -> logged("the backend gave no order") != null));
        assertEquals(1, backend.orders.size());
        assertFalse(Host.logged("PayUtil", "signed request"));
    }

    @Test
    public void theRefreshBroadcastRegistersTheAppWithWechat() {
        activity.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Runs the broadcast receiver queued on the main looper before the log is checked.
        ShadowLooper.idleMainLooper();

        assertTrue(Host.logged("MicroMsg.SDK.WXApiImplV10", "register app"));
    }
}
