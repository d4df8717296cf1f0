package com.xm.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.xm.sdk.ads.business.base.DefaultAdNative;
import com.xm.sdk.ads.business.base.ad_open.XmAdsWebSimpleActivity;
import com.xm.sdk.ads.business.view.base.NativeTemplateView;
import com.xm.sdk.ads.open.api.WSAdNative;
import com.xm.sdk.ads.open.api._native.AdSlot;
import com.xm.sdk.ads.open.api._native.IWSNativeAd;
import com.xm.sdk.ads.open.api._native.WSNativeAd;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

/**
 * Feed ads against the test server: which ads a load hands over, and the show and click reports a
 * bound ad sends.
 */
public class FeedAdTest extends SdkTestBase {
    /**
     * The test expects image mode 1 and interaction type 2 from this ad, with its two pics and
     * video cover as material.
     */
    private static final String WEB = ad("f1", 1, 2, landing("https://ads.example/f1")
            + ",\"source\":\"S\",\"iconUrl\":\"http://i/icon\",\"pics\":[{\"url\":\"http://i/p1\"},{\"url\":\"http://i/p2\"}],"
            + "\"video\":{\"url\":\"http://i/v\",\"coverUrl\":\"http://i/cover\"}");
    /**
     * Has neither a landing page nor a deep link. Loads drop it and don't take the next ad in its
     * place.
     */
    private static final String NO_LANDING = ad("f2", 2, 2, "");
    /**
     * A deep link alone is enough for the ad to be handed over.
     */
    private static final String DEEP_LINK = ad("f3", 3, 4, "\"deepLink\":\"shop://deal/1\"");

    private final Events events = new Events();
    private List<WSNativeAd> loaded;

    /**
     * Clears the log first, so the wait ends on this load's callback and not on one left over.
     */
    private void load(AdSlot slot) throws InterruptedException {
        events.list.clear();
        DefaultAdNative.create().loadFeedAd(slot, new WSAdNative.FeedAdListener() {
            public void onError(int code, String msg) {
                events.add(code);
            }

            public void onAdLoaded(List<WSNativeAd> ads) {
                loaded = ads;
                events.add("loaded", ads.size());
            }
        });
        await(() -> !events.list.isEmpty());
    }

    private FrameLayout container(Activity activity) {
        FrameLayout container = new FrameLayout(activity);
        container.addView(new Button(activity), new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(container, new FrameLayout.LayoutParams(400, 300));
        return container;
    }

    private void bind(WSNativeAd ad, FrameLayout container) {
        ad.registerViewForInteraction(container, Collections.singletonList(container.getChildAt(0)), new IWSNativeAd.AdInteractionListener() {
            public void onAdClicked(View view) {
                events.add("click", view == container);
            }

            public void onAdShow(View view) {
                events.add("show", view == container);
            }
        });
    }

    @Test
    public void loadHandsOverUsableAdsInOrderWithTheirMaterial() throws Exception {
        startSdk("{\"feed\":[" + WEB + "," + NO_LANDING + "," + DEEP_LINK + "]}");
        load(new AdSlot().setPosId("feed").setAdCount(2));
        // A count of 2 takes only f1 and f2. Since f2 is dropped, one ad arrives, not two.
        assertEquals("[loaded 1]", events.list.toString());

        load(new AdSlot().setPosId("feed").setAdCount(3));
        assertEquals("[loaded 2]", events.list.toString());
        WSNativeAd web = loaded.get(0);
        assertEquals("T-f1 D-f1 S http://i/icon http://i/cover 2 1", web.getTitle() + " " + web.getDescription() + " "
                + web.getSource() + " " + web.getIconImage().getUrl() + " " + web.getVideoCoverImage().getUrl() + " "
                + web.getInteractionType() + " " + web.getImageMode());
        assertEquals("http://i/p2", web.getImageList().get(1).getUrl());
        assertEquals("T-f3 4", loaded.get(1).getTitle() + " " + loaded.get(1).getInteractionType());
        // An ad without pics gives null here, not an empty list.
        assertNull(loaded.get(1).getImageList());
    }

    @Test
    public void boundAdReportsShowThenClickOpensLandingPage() throws Exception {
        startSdk("{\"feed\":[" + WEB + "," + DEEP_LINK + "]}");
        load(new AdSlot().setPosId("feed").setAdCount(2));
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout container = container(activity);
        // Drops the load's entry, so only the interaction callbacks are compared.
        events.list.clear();

        bind(loaded.get(0), container);
        // The ":1" report is the show. Clicking child 0 then sends ":2".
        awaitReport("f1:1");
        container.getChildAt(0).performClick();
        awaitReport("f1:2");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(XmAdsWebSimpleActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://ads.example/f1", page.getStringExtra(XmAdsWebSimpleActivity.URL_KEY));
        // Both callbacks get the container, although the click landed on the button.
        assertEquals("[show true, click true]", events.list.toString());

        bind(loaded.get(1), container);
        // Binding a second ad to the same container reuses the template view at child 1 rather
        // than adding another.
        assertEquals(2, container.getChildCount());
        assertTrue(container.getChildAt(1) instanceof NativeTemplateView);

        try {
            loaded.get(0).registerViewForInteraction(null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("viewGroup maybe null", expected.getMessage());
        }
    }

    @Test
    public void showIsReportedOnlyOnceTheContainerIsVisible() throws Exception {
        startSdk("{\"feed\":[" + WEB + "]}");
        load(new AdSlot().setPosId("feed"));
        FrameLayout container = container(Robolectric.setupActivity(Activity.class));
        container.setVisibility(View.GONE);
        events.list.clear();

        bind(loaded.get(0), container);
        // Idles past any show check, with a real sleep for work off the main looper. While the
        // container is GONE, only the served report "f1:0" is sent.
        idleFor(1000);
        Thread.sleep(200);
        idle();
        assertEquals("[f1:0]", server.reports().toString());
        // A temporary detach of the template view must not stop the pending show check.
        container.getChildAt(1).onStartTemporaryDetach();
        container.getChildAt(1).onFinishTemporaryDetach();
        container.setVisibility(View.VISIBLE);
        idleFor(500);
        awaitReport("f1:1");
        assertEquals("[show true]", events.list.toString());
    }
}
