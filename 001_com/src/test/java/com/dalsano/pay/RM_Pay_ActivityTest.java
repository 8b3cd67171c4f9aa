/*
 * Opens RM_Pay_Activity directly with a minimal payParam extra and checks that the back key is
 * consumed, reports -3 to RM_Pay's listener and finishes the screen.
 */
package com.dalsano.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Part 001's RM_Pay_Activity: the back key cancels the pay. */
@RunWith(RobolectricTestRunner.class)
public class RM_Pay_ActivityTest {

    @Test
    public void backKeyCancels() {
        Results results = new Results();
        // The activity's result is read from RM_Pay's singleton listener, so it is set before the
        // activity is built; init is not called.
        RM_Pay.getInstance().mEvent = results;
        Intent intent = new Intent().putExtra("payParam",
                "{\"token_id\":\"token-1\",\"app_id\":\"wx-app-1\"}");
        RM_Pay_Activity activity = Robolectric.buildActivity(RM_Pay_Activity.class, intent).setup().get();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Arrays.asList("-3 支付取消"), results.list);
        assertTrue(activity.isFinishing());
    }
}
