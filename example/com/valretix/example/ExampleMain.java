/*
 * Launches ExampleActivity with the StubServer's url as the intent extra. It then drives the main
 * looper until the banner container gets a child or ten seconds pass, and asserts that a child
 * arrived. The server is stopped in finally, even when the assertion fails.
 */
package com.valretix.example;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valretix.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs ExampleActivity under Robolectric against the server stand-in serving stubs/config:
 * mvn -B test -Dtest=ExampleMain
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        StubServer server = new StubServer(new File("stubs/config"));
        try {
            Intent intent = new Intent().putExtra(ExampleActivity.EXTRA_SERVER_URL, server.getUrl());
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
            long deadline = System.currentTimeMillis() + 10000;
            // In each round, idle() runs the tasks posted to the main looper, such as HttpHelper's
            // listener calls from its worker thread. The 10 ms sleep lets background threads
            // advance.
            while (activity.mBannerContainer.getChildCount() == 0 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("the banner reaches the container", activity.mBannerContainer.getChildCount() > 0);
            System.out.println("Banner shown: " + ((TextView) activity.mBannerContainer.getChildAt(0)).getText());
        } finally {
            server.stop();
        }
    }
}
