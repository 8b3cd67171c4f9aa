/*
 * Runs the shared gateway tests plus a full pay whose outcome is then reported to the gateway. It
 * also checks the messages returned for bad orders and for paying before init.
 */
package com.dalsano.pay;

import static org.junit.Assert.assertEquals;

import com.dravitia.zcy.ygrdcjyx.wxapi.WXPayEntryActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Part 002's RM_Pay: http, amounts in tens, every result reported to the gateway. */
@RunWith(RobolectricTestRunner.class)
public class RM_PayTest extends GatewayTestCase {

    @Test
    public void paysEndToEnd() throws Exception {
        pay("order-1", "100", "金币", NOTIFY_URL);
        String tokenId = paidAt(WXPayEntryActivity.class);
        // Waits until the gateway has recorded at least one report.
        Results.idleUntil(gateway.reports);
        Map<String, String> report = gateway.reports.get(0);
        assertEquals("0", report.get("payResult"));
        // The report carries the order id the gateway stored under this pay's token id.
        assertEquals(gateway.orders.get(tokenId), report.get("orderId"));
    }

    @Test
    public void refusesBadOrdersAndPayBeforeInit() throws Exception {
        // Here the fee 15 is the bad amount, since amounts must be multiples of ten, while 100
        // passes.
        payBadOrdersThenBeforeInit("15");
        assertEquals(Arrays.asList("-1011 订单不合法", "-1005 金额非法,请输入10的倍数金额",
                "-1012 道具名非法", "-1013 支付回调url非法", "-1001 支付初始化失败"), results.list);
    }
}
