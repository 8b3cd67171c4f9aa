package com.dalsano.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's RM_Event in tests: records each result as "code msg"; waits on the main Looper. */
public class Results implements RM_Event {
    public final List<String> list = new CopyOnWriteArrayList<String>();

    @Override
    public void on_Result(int code, String msg) {
        list.add(code + " " + msg);
    }

    /** The first result, once one has come. */
    public String first() throws InterruptedException {
        idleUntil(list);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Idles the main Looper until the collection holds something, 15 s at most. */
    public static void idleUntil(Collection<?> items) throws InterruptedException {
        for (int i = 0; i < 300 && items.isEmpty(); i++) {
            idle();
        }
    }

    /** The next activity that the given one started, once it has started one. */
    public static Intent nextStartedActivity(Activity activity) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 300 && (intent = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            idle();
        }
        return intent;
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
