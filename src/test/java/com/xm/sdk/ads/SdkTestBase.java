package com.xm.sdk.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.xm.sdk.ads.business.config.AdControlService;
import com.xm.sdk.ads.common.base.SdkManager;
import com.xm.sdk.ads.common.utils.PrefsUtils;
import com.xm.sdk.ads.global.WSSdkAds;
import com.xm.stub.server.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the ad server stand-in with ads made for the test and the SDK pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String APP_ID = "test-app";
    protected final Application app = RuntimeEnvironment.getApplication();
    protected AdServerStub server;

    /**
     * slots: the "slots" object of the server's data, e.g. {"s1":[ad(..)]}
     */
    protected void startServer(String slots, boolean enabled, long pollingInterval) throws Exception {
        // slots is inserted as raw JSON, so it must be a complete JSON object. The relative files
        // folder is resolved against the working directory of the test run.
        server = AdServerStub.start("{\"appId\":\"" + APP_ID + "\",\"config\":{\"enabled\":" + enabled
                + ",\"pollingInterval\":" + pollingInterval + "},\"slots\":" + slots + "}", new File("stubs/ad-server/files"));
    }

    protected void startSdk(String slots, boolean enabled, long pollingInterval) throws Exception {
        startServer(slots, enabled, pollingInterval);
        WSSdkAds.getInstance().init(app, APP_ID, server.url());
        // Returns only once the SDK has stored a non-empty value under KEY_LAST_CONFIG_POLLING, so
        // each test starts after init has got that far. await fails the test after about 5 s.
        await(() -> !PrefsUtils.getString(app, AdControlService.KEY_LAST_CONFIG_POLLING).isEmpty());
    }

    protected void startSdk(String slots) throws Exception {
        // Ads are enabled and the polling interval is 0.
        startSdk(slots, true, 0);
    }

    /**
     * Each test starts as a fresh install: the SDK not started and its service not asked for.
     */
    @Before
    public void resetSdk() throws Exception {
        // Both singletons are static and would carry the previous test's init and server address
        // into this one. The field must keep the name instance, or getDeclaredField throws
        // NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{SdkManager.class, WSSdkAds.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void stopServer() {
        // Null when the test never reached startServer.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * An ad of the server's data; material is the inside of the material object.
     */
    protected static String ad(String id, int templateType, int interactionType, String material) {
        // imageMode repeats templateType. Title and description are T- and D- plus the id, so ads
        // can be told apart. The comma is added only for a non-empty material, so ad("s1", 5, 2,
        // "") still gives valid JSON with material {"title":"T-s1","description":"D-s1"}.
        return "{\"adId\":\"" + id + "\",\"adType\":1,\"templateType\":" + templateType + ",\"interactionType\":"
                + interactionType + ",\"imageMode\":" + templateType + ",\"openLanding\":true,\"material\":{\"title\":\"T-"
                + id + "\",\"description\":\"D-" + id + "\"" + (material.isEmpty() ? "" : "," + material) + "}}";
    }

    protected static String landing(String url) {
        // This is a JSON member, not an object, meant as the material argument of ad.
        return "\"landingUrl\":\"" + url + "\"";
    }

    /**
     * Runs the main looper until the condition holds; fails after 5 s.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 10 ms sleep give about 5 s. The sleep lets the HTTP threads work, and
        // idle then runs whatever they posted to the main looper. A last check follows the final
        // sleep.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static void idle() {
        // Runs only tasks already due. The looper clock does not move, so delayed tasks such as
        // timeouts stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        // Moves the looper clock forward by ms and runs the tasks due by then. No real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Waits for the report adId:kind to reach the server.
     */
    protected void awaitReport(String report) throws InterruptedException {
        await(() -> server.reports().contains(report));
    }

    /**
     * Records each callback's name and arguments.
     */
    protected static class Events {
        public final List<String> list = new ArrayList<String>();

        public void add(Object... parts) {
            StringBuilder event = new StringBuilder();
            for (Object part : parts) {
                // Parts are joined by one space, so add("show", 2) records "show 2".
                event.append(event.length() == 0 ? "" : " ").append(part);
            }
            list.add(event.toString());
        }
    }
}
