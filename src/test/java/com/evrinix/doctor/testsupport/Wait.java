package com.evrinix.doctor.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManagerGlobal;

import com.evrinix.frame.net.VolleyRequestController;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the paused main looper until a condition holds: answers of network threads arrive there. */
public final class Wait {

    private Wait() {
    }

    public static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** As until, with the main looper's clock moving on meanwhile, so that delayed posts (postDelayed) run too. */
    public static void untilTimed(String what, Callable<Boolean> condition) {
        until(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** Requests queued or on their way; cancelAll here only counts them. */
    public static int pending() {
        int[] count = {0};
        VolleyRequestController.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> ++count[0] < 0);
        return count[0];
    }

    /**
     * After a test: drops the requests still queued and closes every window, so that an answer or image that
     * arrives late touches no view while Robolectric sets up the next test.
     */
    public static void settle() {
        VolleyRequestController.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> true);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
