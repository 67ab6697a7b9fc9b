package com.alsavex.lululun;

import android.os.Looper;

import com.alsavex.lululun.db.SmartHologramDBHelper;
import com.alsavex.lululun.utills.ApplicationController;
import com.alsavex.lululun.utills.ReturnSystemData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import tagserver.TagServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the tag service's stand-in set up as the app's HTTP proxy, fresh
 * singletons, and waiting for the app's background threads while the main looper runs what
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
     * The app's singletons keep the context of their first caller (and ReturnSystemData the
     * encrypted device id) for the life of the process; each test's application is a new one, so
     * they are dropped around tests.
     */
    public static void resetAppState() {
        ReflectionHelpers.setStaticField(ReturnSystemData.class, "singletonInstance", null);
        ReflectionHelpers.setStaticField(ReturnSystemData.class, "imeiEnc", "");
        ReflectionHelpers.setStaticField(SmartHologramDBHelper.class, "m_Instance", null);
        ReflectionHelpers.setStaticField(ApplicationController.class, "m_Instance", null);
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
