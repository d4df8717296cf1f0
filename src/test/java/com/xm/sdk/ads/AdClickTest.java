package com.xm.sdk.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xm.ads.R;
import com.xm.sdk.ads.business.AdUtils;
import com.xm.sdk.ads.business.base.AdEntry;
import com.xm.sdk.ads.business.base.BaseAdLoader;
import com.xm.sdk.ads.business.base.DefaultAdNative;
import com.xm.sdk.ads.business.base.ad_open.AdJumpHelper;
import com.xm.sdk.ads.business.base.ad_open.XmAdsWebSimpleActivity;
import com.xm.sdk.ads.business.base.ad_open.params.AdJumpInfo;
import com.xm.sdk.ads.business.nativead.NativeAdLoader;
import com.xm.sdk.ads.business.reward.RewardVideoManager;
import com.xm.sdk.ads.common.bean.Ads;
import com.xm.sdk.ads.common.widget.WSWebView;
import com.xm.sdk.ads.open.api.WSAdNative;
import com.xm.sdk.ads.open.api._native.AdSlot;
import com.xm.sdk.ads.open.api._native.WSNativeAd;
import com.xm.sdk.ads.open.api.download.WSAppDownloadListener;
import com.xm.sdk.ads.open.api.video.reward.WSRewardVideoAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdClickTest extends SdkTestBase {
    /**
     * w1 has a landing page, k1 a custom-scheme deep link, k2 an https deep link, n1 neither.
     */
    private static final String FEED = "{\"feed\":[" + ad("w1", 1, 2, landing("https://ads.example/w1")) + ","
            + ad("k1", 1, 4, "\"deepLink\":\"shop://k1\"") + "," + ad("k2", 1, 4, "\"deepLink\":\"https://ads.example/k2\"") + ","
            + ad("n1", 1, 1, "") + "]}";
    /**
     * downloadUrl is left open: each use appends a file name and the closing quote.
     */
    private static final String APK = "\"video\":{\"url\":\"http://v\"},\"packageName\":\"com.example.notes\","
            + landing("https://ads.example/d") + ",\"downloadUrl\":\"{server}files/";

    private final Events events = new Events();
    /**
     * Asks for 4 ads, one for each entry in FEED.
     */
    private final AdSlot slot = new AdSlot().setPosId("feed").setAdCount(4);
    private final Map<String, WSNativeAd> feed = new HashMap<String, WSNativeAd>();

    private void loadFeed(String slots, boolean enabled) throws Exception {
        startSdk(slots, enabled, 0);
        DefaultAdNative.create().loadFeedAd(slot, new WSAdNative.FeedAdListener() {
            public void onError(int code, String msg) {
            }

            public void onAdLoaded(List<WSNativeAd> ads) {
                for (WSNativeAd ad : ads) {
                    // Keyed by the title minus its first two characters, e.g. title "T-d1" gives
                    // "d1", the ad's id.
                    feed.put(ad.getTitle().substring(2), ad);
                }
            }
        });
        // The load completes asynchronously; waits until the listener has filled the map.
        await(() -> !feed.isEmpty());
    }

    private static Ads adOf(String key) {
        return NativeAdLoader.getInstance().getAdByKey(key);
    }

    private AdJumpInfo<String, AdEntry, BaseAdLoader> params(String key, AdEntry entry) {
        // Logs fail and complete, in order, after their default handling.
        return new AdJumpInfo<String, AdEntry, BaseAdLoader>(slot, key, entry, NativeAdLoader.getInstance(), adOf(key)) {
            @Override
            public void fail() {
                super.fail();
                events.add("fail");
            }

            @Override
            public void complete() {
                super.complete();
                events.add("complete");
            }
        };
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void clickActsByInteractionType() throws Exception {
        loadFeed(FEED, true);
        // A web ad opens the landing activity with its url, and the true flag arrives as the auto
        // deep link extra.
        AdJumpHelper.handleAdsClick(app, adOf("w1"), true);
        Intent page = nextStarted();
        assertEquals(XmAdsWebSimpleActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://ads.example/w1", page.getStringExtra(XmAdsWebSimpleActivity.URL_KEY));
        assertTrue(page.getBooleanExtra(XmAdsWebSimpleActivity.AUTO_DEEP_LINK_KEY, false));

        AdJumpHelper.handleAdsClick(app, adOf("k1"), false);
        // A custom-scheme deep link is started directly as an intent with that data.
        assertEquals(Uri.parse("shop://k1"), nextStarted().getData());
        AdJumpHelper.handleAdsClick(app, adOf("k2"), false);
        // Neither k2's https deep link nor n1 starts anything, so nothing is left to pop.
        AdJumpHelper.handleAdsClick(app, adOf("n1"), false);
        assertNull(nextStarted());
    }

    @Test
    public void downloadAdFetchesApkIntoDownloadsThenOpensLanding() throws Exception {
        // d1 points at a file the stub server has. d2 points at one it lacks, under another
        // package, so its apk name differs.
        startSdk("{\"d1\":[" + ad("d1", 6, 3, APK + "demo-app.apk\"") + "],\"d2\":[" + ad("d2", 6, 3, (APK + "missing.apk\"").replace("notes", "other")) + "]}");
        for (String id : new String[]{"d1", "d2"}) {
            DefaultAdNative.create().loadRewardVideoAd(app, new AdSlot().setPosId(id), new WSAdNative.RewardVideoAdListener() {
                public void onError(int code, String msg) {
                }

                public void onAdLoaded(WSRewardVideoAd ad) {
                    ad.setDownloadListener(new WSAppDownloadListener() {
                        public void onIdle() {
                            events.add(id, "idle");
                        }

                        public void onDownloadActive(long done, long total, String file, String app) {
                            // Logs whether the count reached the total. The expected log has one
                            // active event with true, so the file arrives in a single read with a
                            // known length.
                            events.add(id, "active", done == total);
                        }

                        public void onDownloadPaused(long done, long total, String file, String app) {
                            events.add(id, "paused");
                        }

                        public void onDownloadFailed(long done, long total, String file, String app) {
                            events.add(id, "failed", file);
                        }

                        public void onDownloadFinished(long total, String file, String app) {
                            events.add(id, "finished", file, app);
                        }
                    });
                    // The click starts the app download and also opens the landing page, checked
                    // below.
                    AdJumpHelper.handleAdsClick(app, RewardVideoManager.getInstance().getAdByKey(id), false);
                }
            });
            // Waits for this ad's "finished" or "failed": both start with "<id> f".
            await(() -> events.list.toString().contains(id + " f"));
            assertEquals("https://ads.example/d", nextStarted().getStringExtra(XmAdsWebSimpleActivity.URL_KEY));
        }
        // d1 is saved under its package name, not the url's demo-app.apk, with the title T-d1 as
        // app name. d2 fails with no active event.
        assertEquals("[d1 idle, d1 active true, d1 finished com.example.notes.apk T-d1, d2 idle, d2 failed com.example.other.apk]",
                events.list.toString());
        File apk = new File(AdUtils.getDownloadDirPath(app), "com.example.notes.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/ad-server/files/demo-app.apk").toPath()), Files.readAllBytes(apk.toPath()));

        // With no network, a click only shows the error toast: no download and no page.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdJumpHelper.handleAdsClick(app, RewardVideoManager.getInstance().getAdByKey("d1"), false);
        assertEquals(app.getString(R.string.sxg_ads_err_net), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void jumpFailsOnEveryGuardAndCompletesAfterTheClickReport() throws Exception {
        loadFeed(FEED, true);
        AdEntry web = feed.get("w1");
        AdJumpInfo<String, AdEntry, BaseAdLoader> params = params("w1", web);
        // The first jump completes and sends the report "w1:2".
        AdJumpHelper.jump(app, params);
        awaitReport("w1:2");
        // Reusing params, a new params for the same entry, and a key that does not match its entry
        // each fail.
        AdJumpHelper.jump(app, params);
        AdJumpHelper.jump(app, params("w1", web));
        AdJumpHelper.jump(app, params("k1", web));
        assertEquals("[complete, fail, fail, fail]", events.list.toString());

        // jumpWithStatistics opens k1's deep link and w1's page, and sends a second "w1:2" for w1.
        AdJumpHelper.jumpWithStatistics(app, false, params("k1", feed.get("k1")));
        assertEquals(Uri.parse("shop://k1"), nextStarted().getData());
        AdJumpHelper.jumpWithStatistics(app, true, params("w1", web));
        assertEquals("https://ads.example/w1", nextStarted().getStringExtra(XmAdsWebSimpleActivity.URL_KEY));
        // lastIndexOf after indexOf shows the report was sent twice.
        await(() -> server.reports().lastIndexOf("w1:2") > server.reports().indexOf("w1:2"));

        Activity activity = Robolectric.setupActivity(Activity.class);
        View view = new View(activity);
        // The view is not attached yet, so k1 is never reported, as checked at the end.
        AdJumpHelper.reportExposure(view, params("k1", feed.get("k1")));
        activity.setContentView(view, new FrameLayout.LayoutParams(100, 100));
        // Runs queued main-thread work so the view is laid out and on screen.
        idle();
        // Now on screen: w1's show report "w1:1" arrives.
        AdJumpHelper.reportExposure(view, params("w1", web));
        awaitReport("w1:1");
        assertFalse(server.reports().contains("k1:1") || server.reports().contains("k1:2"));
    }

    @Test
    public void switchOffMakesEveryEntryPointDoNothing() throws Exception {
        // The same feed loaded with the switch off.
        loadFeed(FEED, false);
        Activity activity = Robolectric.setupActivity(Activity.class);
        View view = new View(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(100, 100));
        idle();
        AdJumpHelper.handleAdsClick(app, adOf("w1"), false);
        AdJumpHelper.jumpWithStatistics(app, true, params("w1", feed.get("w1")));
        AdJumpHelper.reportExposure(view, params("w1", feed.get("w1")));
        AdJumpHelper.jump(app, params("w1", feed.get("w1")));
        // Only jump calls back, with fail; the other entry points return without a callback.
        assertEquals("[fail]", events.list.toString());
        assertNull(nextStarted());
        // Gives any stray report time to arrive before asserting that none did.
        Thread.sleep(300);
        assertEquals("[]", server.reports().toString());
    }

    @Test
    public void landingPageLoadsShowsErrorsReloadsAndDownloads() throws Exception {
        startSdk("{}");
        String url = "https://ads.example/page";
        XmAdsWebSimpleActivity page = Robolectric.buildActivity(XmAdsWebSimpleActivity.class, new Intent(app, XmAdsWebSimpleActivity.class)
                .putExtra(XmAdsWebSimpleActivity.URL_KEY, url).putExtra(XmAdsWebSimpleActivity.AUTO_DEEP_LINK_KEY, true)).setup().get();
        WSWebView web = page.findViewById(R.id.xm_ads_dwv);
        // The page loads the url taken from the intent.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Landing");
        assertEquals("Landing", ((TextView) page.findViewById(R.id.xm_ads_tv_title)).getText().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A non-web scheme is taken away from the WebView and started as an intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "shop://p"));
        assertEquals(Uri.parse("shop://p"), shadowOf(page).getNextStartedActivity().getData());
        client.onReceivedError(web, request(url), new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "host lookup";
            }
        });
        // onPageFinished after an error keeps the error view shown and the WebView hidden.
        client.onPageFinished(web, url);
        View error = page.findViewById(R.id.xm_ads_ll_web_error);
        assertEquals(View.VISIBLE + " " + View.INVISIBLE, error.getVisibility() + " " + web.getVisibility());
        // Tapping the error view reloads the page and swaps the two views back.
        error.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.GONE + " " + View.VISIBLE, error.getVisibility() + " " + web.getVisibility());

        // A download from the page is saved in the download dir under the url's last segment.
        shadowOf(web).getDownloadListener().onDownloadStart(server.url() + "files/landing.html", "", "", "text/html", 0);
        File file = new File(AdUtils.getDownloadDirPath(app), "landing.html");
        await(file::isFile);
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(url + "/2");
        // Back goes back in the WebView history while there is any, then finishes the activity.
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        XmAdsWebSimpleActivity titled = Robolectric.buildActivity(XmAdsWebSimpleActivity.class, new Intent(app, XmAdsWebSimpleActivity.class)
                .putExtra(XmAdsWebSimpleActivity.URL_KEY, url)).setup().get();
        titled.findViewById(R.id.xm_ads_iv_title_back).performClick();
        assertTrue(titled.isFinishing());
        // Started without a url, the activity finishes at once.
        assertTrue(Robolectric.buildActivity(XmAdsWebSimpleActivity.class, new Intent(app, XmAdsWebSimpleActivity.class)).setup().get().isFinishing());
    }

    /**
     * A minimal request for onReceivedError: a main-frame GET with no headers.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<String, String>();
            }
        };
    }
}
