/*
 * Drives RM_Pay through the gateway set up in GatewayTestCase. It covers a full pay whose dialog
 * shows and then closes once the WeChat entry reports success, the codes returned for malformed
 * orders and for paying before init, and cancelling the dialog.
 */
package com.dalsano.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dravitia.lysd.heros.wxapi.WXPayEntryActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Part 001's RM_Pay: https, amounts of at least 1, a dialog while paying. */
@RunWith(RobolectricTestRunner.class)
public class RM_PayTest extends GatewayTestCase {

    @Test
    public void paysEndToEndOverHttps() throws Exception {
        pay("order-1", "15", "金币", NOTIFY_URL);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Right after pay the latest dialog is still showing; it must be gone once paidAt has
        // driven the answer through.
        assertTrue(dialog.isShowing());
        // paidAt returns the token id, which must be a key under which the gateway recorded the
        // order.
        assertTrue(gateway.orders.containsKey(paidAt(WXPayEntryActivity.class)));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refusesBadOrdersAndPayBeforeInit() throws Exception {
        // Here the fee "0" is the bad amount; the helper re-inits with an empty key, so the fifth
        // result is the init failure.
        payBadOrdersThenBeforeInit("0");
        assertEquals(Arrays.asList("-1011 订单不合法", "-1005 金额非法", "-1012 道具名非法",
                "-1013 支付通知url非法", "-1001 支付初始化失败"), results.list);
        // None of the refused pays leaves a dialog open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancellingTheDialogCancelsThePay() throws Exception {
        pay("order-5", "100", "金币", NOTIFY_URL);
        ShadowDialog.getLatestDialog().cancel();
        // Cancelling before the gateway answers reports -2 to the listener.
        assertEquals("-2 支付取消", results.first());
        // let the gateway's answer arrive here, not in the next test
        assertNotNull(Results.nextStartedActivity(game));
    }
}
