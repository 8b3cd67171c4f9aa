package com.dalsano.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** WeChat's answer, in each game's WXPayEntryActivity: here part 002's; part 001 names its own. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> entryClasses() {
        return Arrays.asList(new Object[][] {
                { com.dravitia.zcy.ygrdcjyx.wxapi.WXPayEntryActivity.class } });
    }

    private final Class<? extends Activity> entryClass;
    private final Results results = new Results();
    private Activity payActivity;

    public WXPayEntryActivityTest(Class<? extends Activity> entryClass) {
        this.entryClass = entryClass;
    }

    @Before
    public void setUp() {
        RM_Pay.getInstance().mEvent = results;
        RM_Pay_Activity.appId = "wx-app-1";
        payActivity = Robolectric.buildActivity(Activity.class).setup().get();
        RM_Pay_Activity.activity = payActivity;
    }

    /** Starts the entry activity as the WeChat app does; both it and the pay screen close. */
    private void answer(Intent intent) {
        Activity entry = Robolectric.buildActivity(entryClass, intent).create().get();
        assertTrue(entry.isFinishing());
        assertTrue(payActivity.isFinishing());
    }

    private void assertAnswer(int type, int errCode, String expected) {
        answer(new Intent().putExtra(WXAPIFactory.EXTRA_RESP_TYPE, type)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode));
        assertEquals(Collections.singletonList(expected), results.list);
    }

    @Test
    public void paid() {
        assertAnswer(5, 0, "0 支付成功");
    }

    @Test
    public void cancelled() {
        assertAnswer(5, -2, "-2 支付取消");
    }

    @Test
    public void failed() {
        assertAnswer(5, -1, "-1009 支付失败");
    }

    @Test
    public void anotherResponseTypeFails() {
        assertAnswer(1, 0, "-1009 支付失败");
    }

    /** WeChat hands a later answer to the entry already running, as a new intent. */
    @Test
    public void answerToRunningEntry() {
        ActivityController<? extends Activity> entry = Robolectric.buildActivity(entryClass,
                new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2)).create();
        entry.newIntent(new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0));
        assertEquals(Arrays.asList("-2 支付取消", "0 支付成功"), results.list);
    }

    @Test
    public void noAppId() {
        RM_Pay_Activity.appId = null;
        Activity entry = Robolectric.buildActivity(entryClass, new Intent()).create().get();
        assertTrue(entry.isFinishing());
        assertEquals(Collections.singletonList("-1008 获取令牌异常2"), results.list);
    }

    @Test
    public void noPayWaitingJustCloses() {
        RM_Pay.getInstance().mEvent = null;
        answer(new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0));
        assertTrue(results.list.isEmpty());
    }
}
