package com.zalbera;

import android.content.Intent;

import com.zalbera.comments.NetEaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the host does in the tests: start the app from its launcher, and run its main thread. */
public class Host {

    public static NetEaseActivity launchCardScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalbera.comments");
        assertEquals(NetEaseActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(NetEaseActivity.class, launch).setup().get();
    }

    /** Runs the main thread while the app's own threads work, until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}
