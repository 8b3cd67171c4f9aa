package com.dalsano.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dravitia.lysd.heros.wxapi.WXPayEntryActivity;
import com.switfpass.pay.activity.PayPlugin;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.gateway.PayGatewayServer;

@RunWith(RobolectricTestRunner.class)
public class RM_PayTest {
    private static final String APP_ID = "app-1";
    private static final String PARTNER_ID = "partner-1";
    private static final String KEY = "key-1";
    private static final String WX_APP_ID = "wx-app-1";
    private static final String NOTIFY_URL = "http://game.example/notify";

    private final Results results = new Results();
    private PayGatewayServer gateway;
    private Activity game;

    @Before
    public void setUp() throws IOException {
        gateway = new PayGatewayServer(0, APP_ID, PARTNER_ID, KEY, WX_APP_ID);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(gateway.getPort()));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        RM_Pay.getInstance().init(game, APP_ID, PARTNER_ID, KEY);
    }

    @After
    public void tearDown() {
        gateway.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void pay(String channelOrderId, String totalFee, String body, String notifyUrl) {
        RM_Pay.getInstance().pay(game, totalFee, body, "100金币", channelOrderId, "", notifyUrl,
                results);
    }

    @Test
    public void paysEndToEnd() throws Exception {
        pay("order-1", "100", "金币", NOTIFY_URL);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Intent payIntent = Results.nextStartedActivity(game);
        assertNotNull(payIntent);
        Activity payActivity = Robolectric.buildActivity(RM_Pay_Activity.class, payIntent).setup().get();
        String tokenId = new JSONObject(payIntent.getStringExtra("payParam")).getString("token_id");
        assertTrue(ShadowLog.getLogsForTag(PayPlugin.TAG).get(0).msg
                .endsWith("tokenId=" + tokenId + " appId=" + WX_APP_ID));

        // The WeChat app answers "paid"
        Intent answer = new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0);
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).create().get();

        assertEquals("0 支付成功", results.first());
        assertFalse(dialog.isShowing());
        assertTrue(payActivity.isFinishing());
        assertTrue(entry.isFinishing());
        Results.idleUntil(gateway.reports);
        Map<String, String> report = gateway.reports.get(0);
        assertEquals("0", report.get("payResult"));
        assertEquals(gateway.orders.get(tokenId), report.get("orderId"));
    }

    @Test
    public void refusesBadOrdersAndPayBeforeInit() throws Exception {
        pay("", "100", "金币", NOTIFY_URL);
        pay("order-2", "15", "金币", NOTIFY_URL);
        pay("order-2", "100", "", NOTIFY_URL);
        pay("order-2", "100", "金币", "");
        RM_Pay.getInstance().init(game, APP_ID, PARTNER_ID, "");
        pay("order-2", "100", "金币", NOTIFY_URL);

        assertEquals(Arrays.asList("-1011 订单不合法", "-1005 金额非法,请输入10的倍数金额",
                "-1012 道具名非法", "-1013 支付回调url非法", "-1001 支付初始化失败"), results.list);
        assertEquals("初始化失败，请先初始化", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void passesOnTheGatewaysRefusal() throws Exception {
        RM_Pay.getInstance().init(game, APP_ID, PARTNER_ID, "wrong-key");
        pay("order-3", "100", "金币", NOTIFY_URL);
        assertEquals("3 签名错误", results.first());
    }

    @Test
    public void failsWhenTheGatewayIsUnreachable() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        pay("order-4", "100", "金币", NOTIFY_URL);
        assertEquals("-1000 服务器请求失败", results.first());
    }

    @Test
    public void cancellingTheDialogCancelsThePay() throws Exception {
        pay("order-5", "100", "金币", NOTIFY_URL);
        ShadowDialog.getLatestDialog().cancel();
        assertEquals("-2 支付取消", results.first());
        // let the gateway's answer arrive here, not in the next test
        assertNotNull(Results.nextStartedActivity(game));
    }
}
