/*
 * Gives each test a fresh ApiServer, started before the test and stopped after it. waitFor polls,
 * letting main-looper work and background answers proceed until a condition holds.
 */
package jp.co.obraria.android.kidtreasure01;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import jp.co.obraria.stub.ApiServer;

/**
 * Base of the app's tests: the API and web stand-in runs on this machine while a test runs.
 */
public abstract class AppTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(ApiServer.DEFAULT_ROOT);
        server.start(ApiServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        // server stays null if its constructor threw; clearing the field afterwards drops the
        // finished test's server.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds (background requests run meanwhile), 5 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 25 ms make the 5 s. The last idle runs work posted in the round that met
        // the condition. A timeout does not fail here, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
