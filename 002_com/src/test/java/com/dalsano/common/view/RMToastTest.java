/*
 * Shows toasts through RMToast from a string and from a resource id, and reads each back from
 * ShadowToast.
 */
package com.dalsano.common.view;

import static org.junit.Assert.assertEquals;

import com.dalsano.pay.RM_Pay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RMToastTest {

    @Test
    public void showsAToastFromAStringAndFromAResource() {
        // RMToast takes no context argument, so the application is supplied through RM_Pay's
        // singleton before showing.
        RM_Pay.getInstance().mContext = RuntimeEnvironment.getApplication();
        RMToast.showToast("支付成功");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        RMToast.showToast(android.R.string.ok);
        // The framework string resolves to "OK" in the default locale.
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
    }
}
