package com.xm.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.xm.ads.R;
import com.xm.sdk.ads.business.base.DefaultAdNative;
import com.xm.sdk.ads.business.base.ad_open.XmAdsWebSimpleActivity;
import com.xm.sdk.ads.open.api.WSAdNative;
import com.xm.sdk.ads.open.api._native.AdSlot;
import com.xm.sdk.ads.open.api.template.IWSTemplateAd;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashAdTest extends SdkTestBase {
    /**
     * One ad, s1, in slot splash: templateType 5 and interactionType 2, with a landing URL.
     */
    private static final String SPLASH = "{\"splash\":[" + ad("s1", 5, 2, landing("https://ads.example/s1")) + "]}";

    private final Events events = new Events();
    private IWSTemplateAd loaded;

    /**
     * A timeout of 0 or less uses the overload without one. onError records only the code.
     */
    private void load(long timeout) {
        events.list.clear();
        WSAdNative.SplashAdListener listener = new WSAdNative.SplashAdListener() {
            public void onTimeout() {
                events.add("timeout");
            }

            public void onError(int code, String msg) {
                events.add(code);
            }

            public void onAdLoaded(IWSTemplateAd ad) {
                loaded = ad;
                events.add("loaded");
            }
        };
        if (timeout > 0) {
            DefaultAdNative.create().loadSplashAd(app, new AdSlot().setPosId("splash"), listener, timeout);
        } else {
            DefaultAdNative.create().loadSplashAd(app, new AdSlot().setPosId("splash"), listener);
        }
    }

    @Test
    public void loadedSplashShowsReportsAndOpensOnTap() throws Exception {
        startSdk(SPLASH);
        load(0);
        // The first callback may be a timeout or an error, which leaves loaded null.
        await(() -> !events.list.isEmpty());
        loaded.setAdInteractionListener(new IWSTemplateAd.AdTemplateInteractionListener() {
            public void onAdClicked(View view, int type) {
                events.add("click", type);
            }

            public void onAdShow(View view, int type) {
                events.add("show", type);
            }
        });
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        container.addView(loaded.getAdView());

        // Kind 1 is expected once the view is attached, and kind 2 after the click.
        awaitReport("s1:1");
        loaded.getAdView().performClick();
        awaitReport("s1:2");
        // getNextStartedActivity hands out each started intent once, and gives null when none was
        // started.
        assertEquals(XmAdsWebSimpleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("[loaded, show 2, click 2]", events.list.toString());

        // The ad view rejects outside click and touch listeners, even null ones, with the message
        // of a string resource.
        try {
            loaded.getAdView().setOnClickListener(null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(app.getString(R.string.sxg_ads_view_exception_register_click), expected.getMessage());
        }
        try {
            loaded.getAdView().setOnTouchListener(null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(app.getString(R.string.sxg_ads_view_exception_register_touch_listener), expected.getMessage());
        }
    }

    @Test
    public void timeoutFiresOnceWhenTheServerIsLateAndNothingFollows() throws Exception {
        startSdk(SPLASH);
        // This is set after startSdk, so only the ad request is slowed: 600 ms against a 200 ms
        // timeout.
        server.setDelay(600);
        load(200);
        // Looper time reaches the timeout while the answer is still on its way.
        idleFor(200);
        assertEquals("[timeout]", events.list.toString());
        // Real time lets the late answer arrive, and idling runs what it posted. The list must
        // still hold only the timeout.
        Thread.sleep(1000);
        idleFor(1000);
        assertEquals("[timeout]", events.list.toString());
    }

    @Test
    public void answerInTimeCancelsTheTimeout() throws Exception {
        startSdk(SPLASH);
        load(500);
        await(() -> !events.list.isEmpty());
        // The looper clock passes the 500 ms deadline only here, because await only idles. A
        // second event would mean the timeout was not cancelled.
        idleFor(1000);
        assertEquals("[loaded]", events.list.toString());
    }
}
