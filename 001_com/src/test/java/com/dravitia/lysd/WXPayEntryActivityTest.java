/*
 * Runs the WeChat entry checks inherited from com.dalsano.pay.WXPayEntryActivityTest once for each
 * game's entry activity.
 */
package com.dravitia.lysd;

import android.app.Activity;

import java.util.Arrays;
import java.util.Collection;

import org.robolectric.ParameterizedRobolectricTestRunner;

/** WeChat's answer, in part 001's WXPayEntryActivity of each game: the same six as in 002. */
public class WXPayEntryActivityTest extends com.dalsano.pay.WXPayEntryActivityTest {

    /**
     * Each row holds one entry class, and name "{0}" labels each run by that class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> entryClasses() {
        return Arrays.asList(new Object[][] {
                { com.dravitia.lysd.heros.wxapi.WXPayEntryActivity.class },
                { com.dravitia.lysd.sheep.wxapi.WXPayEntryActivity.class } });
    }

    /**
     * The parameterised runner calls this once per row returned by entryClasses.
     */
    public WXPayEntryActivityTest(Class<? extends Activity> entryClass) {
        super(entryClass);
    }
}
