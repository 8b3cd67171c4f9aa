package com.dalsano.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.activity.PayPlugin;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.gateway.PayGatewayServer;

/**
 * What both parts' RM_Pay tests share: the gateway stand-in, reached through the JVM's proxy
 * settings (http, and https through its tunnel with its key trusted), the game's activity with
 * RM_Pay initialised, and the gateway's answers that both parts pass on alike.
 */
public abstract class GatewayTestCase {
    protected static final String APP_ID = "app-1";
    protected static final String PARTNER_ID = "partner-1";
    protected static final String KEY = "key-1";
    protected static final String WX_APP_ID = "wx-app-1";
    protected static final String NOTIFY_URL = "http://game.example/notify";

    protected final Results results = new Results();
    protected PayGatewayServer gateway;
    protected Activity game;

    @Before
    public void setUp() throws IOException {
        gateway = new PayGatewayServer(0, 0, APP_ID, PARTNER_ID, KEY, WX_APP_ID);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(gateway.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        // https goes through the separate tunnel port, not the http port.
        System.setProperty("https.proxyPort", String.valueOf(gateway.getTunnelPort()));
        // Applies to HttpsURLConnections created afterwards, so it must be set before any pay.
        HttpsURLConnection.setDefaultSSLSocketFactory(gateway.sslContext.getSocketFactory());
        // The activity is built first because init takes it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts with the right credentials; tests that need otherwise call init again.
        RM_Pay.getInstance().init(game, APP_ID, PARTNER_ID, KEY);
    }

    @After
    public void tearDown() {
        gateway.stop();
        // Cleared so that later test classes are not proxied to a stopped server.
        for (String name : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost",
                "https.proxyPort" }) {
            System.clearProperty(name);
        }
    }

    protected void pay(String channelOrderId, String totalFee, String body, String notifyUrl) {
        // Arguments in order: fee, item name, a description, channel order id, an empty value,
        // notify url.
        RM_Pay.getInstance().pay(game, totalFee, body, "100金币", channelOrderId, "", notifyUrl,
                results);
    }

    /**
     * Pays with a bad order id, the given bad fee, a bad item name and a bad notify url, then
     * before init (with its toast); the results are left in {@link #results}.
     */
    protected void payBadOrdersThenBeforeInit(String badFee) {
        // Each bad input gives exactly one result. Subclasses compare the list in this order, so
        // the order must stay.
        pay("", "100", "金币", NOTIFY_URL);
        pay("order-2", badFee, "金币", NOTIFY_URL);
        pay("order-2", "100", "", NOTIFY_URL);
        pay("order-2", "100", "金币", "");
        // An empty key makes init fail, so the next pay reports init failure and shows the toast.
        RM_Pay.getInstance().init(game, APP_ID, PARTNER_ID, "");
        pay("order-2", "100", "金币", NOTIFY_URL);
        assertEquals("初始化失败，请先初始化", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Takes the pay just asked for from its pay screen through the plug-in to the WeChat app's
     * "paid" at the given entry: the game hears so and both screens close. Returns the token id.
     */
    protected String paidAt(Class<? extends Activity> entryClass) throws Exception {
        // The pay screen starts only after the gateway has answered with a token.
        Intent payIntent = Results.nextStartedActivity(game);
        assertNotNull(payIntent);
        Activity payActivity = Robolectric.buildActivity(RM_Pay_Activity.class, payIntent).setup().get();
        String tokenId = new JSONObject(payIntent.getStringExtra("payParam")).getString("token_id");
        // The plug-in's first log line must name this token and the WeChat app id.
        assertTrue(ShadowLog.getLogsForTag(PayPlugin.TAG).get(0).msg
                .endsWith("tokenId=" + tokenId + " appId=" + WX_APP_ID));

        // An err code of 0 is WeChat's success.
        Intent answer = new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0);
        // Only create() is called because the entry handles the answer in onCreate.
        Activity entry = Robolectric.buildActivity(entryClass, answer).create().get();
        assertEquals("0 支付成功", results.first());
        assertTrue(payActivity.isFinishing());
        assertTrue(entry.isFinishing());
        return tokenId;
    }

    @Test
    public void passesOnTheGatewaysRefusal() throws Exception {
        // A wrong key fails the gateway's signature check, and its code 3 is passed on unchanged.
        RM_Pay.getInstance().init(game, APP_ID, PARTNER_ID, "wrong-key");
        pay("order-3", "100", "金币", NOTIFY_URL);
        assertEquals("3 签名错误", results.first());
    }

    @Test
    public void failsWhenTheGatewayIsUnreachable() throws Exception {
        // A port that was just closed means neither proxy answers, which gives -1000.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        pay("order-4", "100", "金币", NOTIFY_URL);
        assertEquals("-1000 服务器请求失败", results.first());
    }
}
