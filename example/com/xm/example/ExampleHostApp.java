package com.xm.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.xm.ads.R;
import com.xm.sdk.ads.business.base.DefaultAdNative;
import com.xm.sdk.ads.business.base.ad_open.AdJumpHelper;
import com.xm.sdk.ads.business.config.AdControlService;
import com.xm.sdk.ads.business.nativead.NativeAdLoader;
import com.xm.sdk.ads.business.services.PermanentServices;
import com.xm.sdk.ads.business.view.video.reward.XmAdsRewardVideoActivity;
import com.xm.sdk.ads.business.view.video.reward.widget.RewardVideoAdView;
import com.xm.sdk.ads.common.base.SdkManager;
import com.xm.sdk.ads.common.config.AdsConfig;
import com.xm.sdk.ads.common.utils.PrefsUtils;
import com.xm.sdk.ads.global.WSSdkAds;
import com.xm.sdk.ads.open.api.WSAdNative;
import com.xm.sdk.ads.open.api._native.AdSlot;
import com.xm.sdk.ads.open.api._native.IWSNativeAd;
import com.xm.sdk.ads.open.api._native.WSNativeAd;
import com.xm.sdk.ads.open.api.template.IWSTemplateAd;
import com.xm.sdk.ads.open.api.video.reward.WSRewardVideoAd;
import com.xm.stub.server.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The example: a host app under Robolectric that starts the ad server stand-in with
 * stubs/ad-server/ads.json, starts the SDK pointing at it and runs each of the SDK's jobs, printing
 * what comes back. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleHostApp.PlatformGeocoder.class)
public class ExampleHostApp {

    /**
     * The device's geocoder: the address of any location is Hangzhou, Zhejiang.
     */
    @Implements(Geocoder.class)
    public static class PlatformGeocoder {
        /**
         * Ignores the coordinates and max and always returns this one address, so the province and
         * city the service saves do not depend on the simulated location.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("Zhejiang");
            address.setLocality("Hangzhou");
            return Collections.singletonList(address);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance serves every job below.
     */
    private final WSAdNative adNative = DefaultAdNative.create();

    @Test
    public void run() throws Exception {
        // Both paths are relative to the working directory, so the run must start in the folder
        // that holds stubs/.
        String data = new String(Files.readAllBytes(new File("stubs/ad-server/ads.json").toPath()), StandardCharsets.UTF_8);
        AdServerStub server = AdServerStub.start(data, new File("stubs/ad-server/files"));
        try {
            // start() must come first because every job needs the started SDK. clicks() looks ads
            // up by key in NativeAdLoader, so it follows feed(), the only job here that loads
            // through that loader.
            start(server);
            rewardVideo(server);
            feed();
            splash();
            clicks();
        } finally {
            // Runs even when a job throws, so the server is always stopped.
            server.stop();
        }
    }

    private void start(AdServerStub server) throws Exception {
        System.out.println("== start: ad server stand-in at " + server.url());
        WSSdkAds.getInstance().init(app, "demo-app", server.url());
        // init returns before the config fetch answers. The polling interval is written only when
        // a config answer succeeds, so a non-empty value means the config has arrived.
        waitFor(() -> !PrefsUtils.getString(app, AdControlService.KEY_CONFIG_POLLING).isEmpty());
        System.out.println("SDK started: " + SdkManager.getInstance().isInitialized() + ", ads enabled: "
                + AdsConfig.getInstance().isEnabled() + ", config polling every "
                + PrefsUtils.getString(app, AdControlService.KEY_CONFIG_POLLING) + " ms");

        Activity activity = Robolectric.setupActivity(Activity.class);
        adNative.requestPermissionIfNecessary(activity);
        System.out.println("permissions asked for: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        printStarted();
        // Robolectric only records started services. The intent is kept to build PermanentServices
        // from it below; a null here fails on the next line.
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("service started: " + service.getComponent().getShortClassName());

        // The permission is granted and the location simulated before the service gets its first
        // command, so both are in place when it runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.27);
        location.setLongitude(120.15);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Robolectric.buildService(PermanentServices.class, service).create().startCommand(0, 1);
        // The service saves the location in the background; the city comes from PlatformGeocoder.
        waitFor(() -> !PrefsUtils.getString(app, "com_xm_sdk_ads_location_position_city").isEmpty());
        System.out.println("location saved by the service: " + PrefsUtils.getString(app, "com_xm_sdk_ads_location_position_province")
                + " " + PrefsUtils.getString(app, "com_xm_sdk_ads_location_position_city") + " ("
                + PrefsUtils.getString(app, "com_xm_sdk_ads_location_position_lat") + ", "
                + PrefsUtils.getString(app, "com_xm_sdk_ads_location_position_lng") + ")");
    }

    private void rewardVideo(AdServerStub server) throws Exception {
        System.out.println("== reward video");
        // ShadowMediaPlayer only plays data sources it has MediaInfo for, matched by the url
        // string. This gives the trailer a length of 15000 ms and a 200 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "files/trailer.mp4"), new ShadowMediaPlayer.MediaInfo(15000, 200));
        final AtomicReference<WSRewardVideoAd> loaded = new AtomicReference<WSRewardVideoAd>();
        adNative.loadRewardVideoAd(app, new AdSlot().setPosId("reward-video").setRewardName("coins").setRewardAmount(50),
                new WSAdNative.RewardVideoAdListener() {
                    public void onError(int code, String msg) {
                        System.out.println("reward video error " + code + " " + msg);
                    }

                    public void onAdLoaded(WSRewardVideoAd ad) {
                        System.out.println("reward video loaded, expired: " + ad.isExpired());
                        loaded.set(ad);
                    }
                });
        // Listener calls are posted to the main looper, which waitFor idles.
        waitFor(() -> loaded.get() != null);
        loaded.get().setRewardAdInteractionListener(new WSRewardVideoAd.RewardAdInteractionListener() {
            public void onAdShow(View view, int type) {
                System.out.println("reward video shown (interaction type " + type + ")");
            }

            public void onAdClicked(View view, int type) {
                System.out.println("reward video clicked");
            }

            public void onAdClose() {
                System.out.println("reward video closed");
            }

            public void onVideoComplete() {
                System.out.println("reward video complete");
            }

            public void onVideoError() {
                System.out.println("reward video error");
            }

            public void onRewardVerify(boolean verified, int amount, String name) {
                System.out.println("reward verified: " + verified + ", " + amount + " " + name);
            }

            public void onSkippedVideo() {
                System.out.println("reward video skipped");
            }
        });
        loaded.get().showRewardVideoAd(app);
        // Robolectric does not launch the activity that showRewardVideoAd started, so it is built
        // from the recorded intent.
        XmAdsRewardVideoActivity screen = Robolectric.buildActivity(XmAdsRewardVideoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // 16 s is one second past the 15000 ms trailer, so playback runs to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        RewardVideoAdView view = screen.findViewById(R.id.xm_ads_reward_ad_view);
        view.getChildAt(1).performClick();
        // Printing between the two clicks ties any started activity to the first click.
        printStarted();
        view.getChildAt(2).performClick();
    }

    private void feed() throws Exception {
        System.out.println("== feed");
        final AtomicReference<List<WSNativeAd>> loaded = new AtomicReference<List<WSNativeAd>>();
        adNative.loadFeedAd(new AdSlot().setPosId("feed").setAdCount(4), new WSAdNative.FeedAdListener() {
            public void onError(int code, String msg) {
                System.out.println("feed error " + code + " " + msg);
            }

            public void onAdLoaded(List<WSNativeAd> ads) {
                for (WSNativeAd ad : ads) {
                    System.out.println("feed ad: \"" + ad.getTitle() + "\" - " + ad.getDescription() + " (" + ad.getSource()
                            + ", interaction type " + ad.getInteractionType() + ")");
                }
                loaded.set(ads);
            }
        });
        waitFor(() -> loaded.get() != null);
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout container = new FrameLayout(activity);
        Button button = new Button(activity);
        button.setText("Open");
        container.addView(button);
        // The container is placed on a set-up activity so that the bound views are attached.
        activity.setContentView(container);
        final boolean[] shown = {false};
        loaded.get().get(0).registerViewForInteraction(container, Collections.<View>singletonList(button), new IWSNativeAd.AdInteractionListener() {
            public void onAdClicked(View view) {
                System.out.println("feed ad clicked");
            }

            public void onAdShow(View view) {
                System.out.println("feed ad shown");
                shown[0] = true;
            }
        });
        // The click is made only after onAdShow has come.
        waitFor(() -> shown[0]);
        button.performClick();
        printStarted();
    }

    private void splash() throws Exception {
        System.out.println("== splash");
        final AtomicReference<IWSTemplateAd> loaded = new AtomicReference<IWSTemplateAd>();
        adNative.loadSplashAd(app, new AdSlot().setPosId("splash"), new WSAdNative.SplashAdListener() {
            public void onTimeout() {
                System.out.println("splash timed out");
            }

            public void onError(int code, String msg) {
                System.out.println("splash error " + code + " " + msg);
            }

            public void onAdLoaded(IWSTemplateAd ad) {
                System.out.println("splash loaded");
                loaded.set(ad);
            }
        }, 3000);
        waitFor(() -> loaded.get() != null);
        final boolean[] shown = {false};
        // The listener is set before getAdView(), so the view gets it when it is created.
        loaded.get().setAdInteractionListener(new IWSTemplateAd.AdTemplateInteractionListener() {
            public void onAdClicked(View view, int type) {
                System.out.println("splash clicked");
            }

            public void onAdShow(View view, int type) {
                System.out.println("splash shown");
                shown[0] = true;
            }
        });
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(loaded.get().getAdView());
        waitFor(() -> shown[0]);
        // getAdView() returns the same view that was placed on the activity.
        loaded.get().getAdView().performClick();
        printStarted();
    }

    private void clicks() throws Exception {
        System.out.println("== clicks by interaction type");
        NativeAdLoader loader = NativeAdLoader.getInstance();
        for (String id : new String[]{"fd-2001", "fd-2002", "fd-2003", "fd-2004"}) {
            System.out.println("click of " + id + " (interaction type " + loader.getAdByKey(id).getInteractionType() + ")");
            AdJumpHelper.handleAdsClick(app, loader.getAdByKey(id), false);
            printStarted();
        }
        final File apk = new File(com.xm.sdk.ads.business.AdUtils.getDownloadDirPath(app), "com.example.notes.apk");
        // The download runs in the background after the clicks, so its file is polled for.
        waitFor(apk::isFile);
        System.out.println("downloaded " + apk.getName() + ": " + apk.length() + " bytes");
    }

    /**
     * Drains every recorded activity start. Intents with a component must carry extras, since
     * their URL extra is printed; the others print their action and data.
     */
    private void printStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            System.out.println("started: nothing");
        }
        for (; intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            System.out.println("started: " + (intent.getComponent() != null ? intent.getComponent().getShortClassName()
                    + " " + intent.getExtras().get("URL") : intent.getAction() + " " + intent.getDataString()));
        }
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s plus the idle time.
     * Background threads answer during the sleeps, and idling runs what they post.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            // Thrown when the condition is still false after the last round.
            throw new AssertionError("no answer in time");
        }
    }
}
