package com.xm.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.xm.ads.R;
import com.xm.sdk.ads.business.base.DefaultAdNative;
import com.xm.sdk.ads.business.base.ad_open.XmAdsWebSimpleActivity;
import com.xm.sdk.ads.business.base.holder.AdHolder;
import com.xm.sdk.ads.business.view.video.reward.XmAdsRewardVideoActivity;
import com.xm.sdk.ads.business.view.video.reward.widget.RewardVideoAdView;
import com.xm.sdk.ads.global.WSSdkAds;
import com.xm.sdk.ads.open.api.WSAdNative;
import com.xm.sdk.ads.open.api._native.AdSlot;
import com.xm.sdk.ads.open.api.video.reward.WSRewardVideoAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Reward video ads: which ad a load picks, the full-screen play, reward, click and close flow, and
 * the loader's error codes.
 */
public class RewardVideoTest extends SdkTestBase {
    private static final String VIDEO_URL = "http://media.test/v.mp4";
    private static final String VIDEO = "\"video\":{\"url\":\"" + VIDEO_URL + "\"}";
    private static final String LANDING = landing("https://ads.example/landing");

    private final Events events = new Events();
    private WSRewardVideoAd loaded;

    private void load(Context context, AdSlot slot) throws InterruptedException {
        events.list.clear();
        DefaultAdNative.create().loadRewardVideoAd(context, slot, new WSAdNative.RewardVideoAdListener() {
            public void onError(int code, String msg) {
                events.add(code, msg);
            }

            public void onAdLoaded(WSRewardVideoAd ad) {
                loaded = ad;
                events.add("loaded");
            }
        });
        await(() -> !events.list.isEmpty());
    }

    private void listen(WSRewardVideoAd ad) {
        ad.setRewardAdInteractionListener(new WSRewardVideoAd.RewardAdInteractionListener() {
            public void onAdShow(View view, int type) {
                events.add("show", type);
            }

            public void onAdClicked(View view, int type) {
                events.add("click", type);
            }

            public void onAdClose() {
                events.add("close");
            }

            public void onVideoComplete() {
                events.add("complete");
            }

            public void onVideoError() {
                events.add("error");
            }

            public void onRewardVerify(boolean verify, int amount, String name) {
                events.add("reward", verify, amount, name);
            }

            public void onSkippedVideo() {
                events.add("skip");
            }
        });
    }

    @Test
    public void loadHandsOverFirstAdWithVideoAndReportsItServed() throws Exception {
        // r0 lacks a video, so r1 is handed over and only r1 gets the served report ":0".
        startSdk("{\"rv\":[" + ad("r0", 6, 2, LANDING) + "," + ad("r1", 6, 2, LANDING + "," + VIDEO) + "]}");
        load(app, new AdSlot().setPosId("rv").setAdCount(2));

        assertEquals("[loaded]", events.list.toString());
        // Cast to read the key of the ad that was picked.
        assertEquals("r1", ((AdHolder) loaded).getKey());
        awaitReport("r1:0");
        assertFalse(server.reports().contains("r0:0"));
        assertFalse(loaded.isExpired());
    }

    @Test
    public void showPlaysVideoRewardsOpensAndCloses() throws Exception {
        // The shadowed player reports a 3000 ms video that takes 100 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO_URL), new ShadowMediaPlayer.MediaInfo(3000, 100));
        startSdk("{\"rv\":[" + ad("r2", 6, 2, LANDING + "," + VIDEO) + "]}");
        // The name and amount come back unchanged in onRewardVerify.
        load(app, new AdSlot().setPosId("rv").setRewardName("coin").setRewardAmount(5));
        listen(loaded);
        events.list.clear();

        loaded.showRewardVideoAd(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(XmAdsRewardVideoActivity.class.getName(), intent.getComponent().getClassName());
        XmAdsRewardVideoActivity activity = Robolectric.buildActivity(XmAdsRewardVideoActivity.class, intent).setup().get();
        // 100 ms covers preparation, after which the show report ":1" is sent.
        idleFor(100);
        awaitReport("r2:1");
        // Plays the full 3000 ms, and ":7" is reported after completion.
        idleFor(3000);
        awaitReport("r2:7");
        // Back is consumed and does not end the screen, even after the video has finished.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        RewardVideoAdView view = activity.findViewById(R.id.xm_ads_reward_ad_view);
        // Child 1 opens the landing page and sends the click report ":2".
        view.getChildAt(1).performClick();
        awaitReport("r2:2");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(XmAdsWebSimpleActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://ads.example/landing", page.getStringExtra(XmAdsWebSimpleActivity.URL_KEY));
        // Child 2 is the close control. It is visible after completion, and clicking it finishes
        // the activity.
        assertEquals(View.VISIBLE, view.getChildAt(2).getVisibility());
        view.getChildAt(2).performClick();
        assertTrue(activity.isFinishing());
        // Callbacks arrive in this order. The 2 in show and click is the type the ad was built
        // with.
        assertEquals("[show 2, complete, reward true 5 coin, click 2, close]", events.list.toString());
    }

    @Test
    public void playerErrorAndGoneAdEndTheScreenWithAnError() throws Exception {
        // The player throws on this source, so the screen ends at once with onVideoError.
        ShadowMediaPlayer.addException(DataSource.toDataSource(VIDEO_URL), new IllegalStateException("broken"));
        startSdk("{\"rv\":[" + ad("r3", 6, 2, LANDING + "," + VIDEO) + "]}");
        load(app, new AdSlot().setPosId("rv"));
        listen(loaded);
        events.list.clear();
        loaded.showRewardVideoAd(app);
        Intent intent = shadowOf(app).getNextStartedActivity();

        assertTrue(Robolectric.buildActivity(XmAdsRewardVideoActivity.class, intent).setup().get().isFinishing());
        // An unknown ad id also ends the screen with onVideoError.
        intent.putExtra(XmAdsRewardVideoActivity.EXTRA_AD_ID, "gone");
        assertTrue(Robolectric.buildActivity(XmAdsRewardVideoActivity.class, intent).setup().get().isFinishing());
        assertEquals("[error, error]", events.list.toString());
    }

    @Test
    public void loadErrorsCarryTheLoaderCodes() throws Exception {
        // An expireAt of 1 is already past. The ad is still handed over but reports itself
        // expired.
        String expired = ad("r4", 6, 2, LANDING + "," + VIDEO).replace(",\"material\"", ",\"extra\":{\"expireAt\":1},\"material\"");
        startSdk("{\"rv\":[" + expired + "],\"novideo\":[" + ad("r5", 6, 2, LANDING) + "]}");
        load(app, new AdSlot().setPosId("rv"));
        assertTrue(loaded.isExpired());

        // Each invalid argument has its own code and an empty message.
        load(null, new AdSlot().setPosId("rv"));
        assertEquals("[-1001004 ]", events.list.toString());
        load(app, null);
        assertEquals("[-1001001 ]", events.list.toString());
        load(app, new AdSlot().setPosId(""));
        assertEquals("[-1001002 ]", events.list.toString());
        load(app, new AdSlot().setPosId("rv").setAdCount(0));
        assertEquals("[-1001003 ]", events.list.toString());
        // No ads for the slot and no ad with a video give different codes.
        load(app, new AdSlot().setPosId("empty"));
        assertEquals("[-1003003 ]", events.list.toString());
        load(app, new AdSlot().setPosId("novideo"));
        assertEquals("[-1003002 ]", events.list.toString());

        // A server rejection passes its message through. A path the server doesn't answer gives
        // the generic code with no message.
        WSSdkAds.getInstance().init(app, "other-app", server.url());
        load(app, new AdSlot().setPosId("rv"));
        assertEquals("[-1002001 unknown app]", events.list.toString());
        WSSdkAds.getInstance().init(app, APP_ID, server.url() + "missing/");
        load(app, new AdSlot().setPosId("rv"));
        assertEquals("[-1000000 ]", events.list.toString());
    }
}
