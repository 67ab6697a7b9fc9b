package com.alsavex.lululun;

import android.os.Looper;

import com.alsavex.lululun.utills.ReturnSystemData;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import tagserver.TagServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the tag service's stand-in set up as the app's HTTP proxy, a fresh
 * ReturnSystemData, and waiting for the app's background threads while the main looper runs what
 * they post.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static TagServer startServer() throws IOException {
        TagServer server = TagServer.start(RuntimeEnvironment.getApplication().getString(R.string.aes256key));
        server.useAsProxy();
        return server;
    }

    /**
     * ReturnSystemData keeps the context of its first caller and the encrypted device id for the
     * life of the process; each test's application is a new one, so both are dropped around tests.
     */
    public static void resetDeviceFacts() {
        try {
            for (String[] field : new String[][] {{"singletonInstance", null}, {"imeiEnc", ""}}) {
                Field f = ReturnSystemData.class.getDeclaredField(field[0]);
                f.setAccessible(true);
                f.set(null, field[1]);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
