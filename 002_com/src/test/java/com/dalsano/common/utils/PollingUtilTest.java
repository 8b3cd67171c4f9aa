/*
 * Checks PollingUtil against the shadow AlarmManager. Starting schedules one repeating
 * ELAPSED_REALTIME alarm whose PendingIntent targets the given service class with the given
 * action, and stopping with the same class and action removes it.
 */
package com.dalsano.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PollingUtilTest {

    @Test
    public void startsAndStopsARepeatingAlarmForAService() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        // 60000 is the interval in ms, as the interval check below confirms.
        PollingUtil.startPollingService(context, 60000, Service.class, "poll");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(60000, alarm.getIntervalMs());
        // The shadow PendingIntent keeps the Intent it was made from, so its action and component
        // can be read back.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("poll", intent.getAction());
        assertEquals(Service.class.getName(), intent.getComponent().getClassName());

        // Stopping is matched by the same class and action; the schedule must be empty afterwards.
        PollingUtil.stopPollingService(context, Service.class, "poll");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
