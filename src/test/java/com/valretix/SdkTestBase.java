package com.valretix;

import android.app.Activity;
import android.os.Looper;

import com.valretix.core.ClientProperties;
import com.valretix.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's set-up: ClientProperties pointed at the server stand-in, serving
 * src/test/resources/config. The SDK's singletons live on across tests, so each test uses its own
 * blocks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected StubServer server;
    protected Activity activity;
    /** What the listeners of a test heard, in order. */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUpHost() throws Exception {
        server = new StubServer(new File("src/test/resources/config"));
        ClientProperties.sApplicationContext = RuntimeEnvironment.getApplication();
        ClientProperties.sAppKey = "test_app";
        ClientProperties.sServerUrl = server.getUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out; events: " + events, condition.getAsBoolean());
    }

    protected void idleUntilEvents(int count) throws InterruptedException {
        idleUntil(() -> events.size() >= count);
    }

    protected void awaitReport(String... parts) throws InterruptedException {
        idleUntil(() -> server.getReports().stream().anyMatch(r -> {
            for (String part : parts) {
                if (!r.contains(part)) {
                    return false;
                }
            }
            return true;
        }));
    }
}
