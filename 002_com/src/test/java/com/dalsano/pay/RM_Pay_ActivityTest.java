/*
 * Builds RM_Pay_Activity with or without a payParam extra and checks how it ends. A missing extra,
 * or one without token_id, finishes at once with an error reported. A valid extra keeps the screen
 * open until it is paused and resumed, and it then closes without reporting.
 */
package com.dalsano.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RM_Pay_ActivityTest {
    private static final String PAY_PARAM = "{\"token_id\":\"token-1\",\"app_id\":\"wx-app-1\"}";

    private final Results results = new Results();

    @Before
    public void setUp() {
        // Results from the activity reach this list through RM_Pay's listener.
        RM_Pay.getInstance().mEvent = results;
    }

    private ActivityController<RM_Pay_Activity> open(String payParam) {
        Intent intent = new Intent();
        // A null payParam leaves the extra out entirely, which covers the missing case.
        if (payParam != null) {
            intent.putExtra("payParam", payParam);
        }
        return Robolectric.buildActivity(RM_Pay_Activity.class, intent).setup();
    }

    @Test
    public void refusesMissingOrBadPayParam() {
        assertTrue(open(null).get().isFinishing());
        assertTrue(open("{\"app_id\":\"wx-app-1\"}").get().isFinishing());
        // The missing extra gives -1008 and the JSON without token_id gives -1009, in that order.
        assertEquals(Arrays.asList("-1008 获取令牌异常2", "-1009 支付失败2"), results.list);
    }

    @Test
    public void closesWhenThePlayerComesBack() {
        ActivityController<RM_Pay_Activity> controller = open(PAY_PARAM);
        assertFalse(controller.get().isFinishing());
        // Pausing and resuming mimics the player coming back from WeChat.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        // Closing this way reports nothing; in GatewayTestCase the result comes from the WeChat
        // entry activity instead.
        assertTrue(results.list.isEmpty());
    }
}
