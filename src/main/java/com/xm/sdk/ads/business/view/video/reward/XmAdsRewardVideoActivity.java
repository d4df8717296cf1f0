/*
 * Full-screen activity that plays a reward video ad. It reads the ad id, callback key, browser
 * flag and orientation from intent extras, fetches the ad from RewardVideoManager, gives it to
 * RewardVideoAdView and registers itself as the listener. Listener events are reported to
 * statistics and passed to RewardAdCallbackManager under extraKey. Close and error finish the
 * activity, and the back key is swallowed.
 */
package com.xm.sdk.ads.business.view.video.reward;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.my.sxg.core_framework.utils.EmptyUtils;
import com.xm.ads.R;
import com.xm.sdk.ads.business.AdUtils;
import com.xm.sdk.ads.business.base.ad_open.AdJumpHelper;
import com.xm.sdk.ads.business.reward.RewardVideoManager;
import com.xm.sdk.ads.business.statics.AdsStatisticsHelp;
import com.xm.sdk.ads.business.view.video.reward.widget.RewardVideoAdView;
import com.xm.sdk.ads.common.callback.RewardAdCallbackManager;
import com.xm.sdk.ads.common.widget.jzvd.Jzvd;
import com.xm.sdk.ads.open.api.video.reward.WSRewardVideoAd;

/**
 * 激励视频Activity
 */
public final class XmAdsRewardVideoActivity extends FragmentActivity implements WSRewardVideoAd.RewardAdInteractionListener {

    /**
     * Launchers must put the extras under these exact names.
     */
    public static final String EXTRA_KEY = "TAG";
    public static final String EXTRA_AD_ID = "TAG1";
    public static final String EXTRA_OPEN_IN_BROWSER = "TAG2";
    public static final String EXTRA_LANDSCAPE = "TAG3";

    private RewardVideoAdView videoView;
    private boolean landscape;
    private String adId;
    private String extraKey;
    private boolean openInBrowser;
    private boolean adShown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Defaults to false, that is portrait, and is applied before setContentView.
        landscape = getIntent().getBooleanExtra(EXTRA_LANDSCAPE, landscape);
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.xm_ads_activity_reward_ad);
        videoView = findViewById(R.id.xm_ads_reward_ad_view);
        videoView.setOrientation(landscape);
        initFromIntent();
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        if (EmptyUtils.isEmpty(intent)) {
            // extraKey has not been read on this path, so the failure is reported with its initial
            // null.
            finishWithResult();
            return;
        }

        adId = intent.getStringExtra(EXTRA_AD_ID);
        extraKey = intent.getStringExtra(EXTRA_KEY);
        openInBrowser = intent.getBooleanExtra(EXTRA_OPEN_IN_BROWSER, openInBrowser);

        // If the ad is not ready, show-failed is reported and the activity finishes before the
        // view gets any data.
        if (AdUtils.isAdNotReadyToShow(RewardVideoManager.getInstance().getAdByKey(adId))) {
            finishWithResult();
            return;
        }

        videoView.setAdData(RewardVideoManager.getInstance().getAdByKey(adId));
        videoView.setRewardAdInteractionListener(this);
    }

    private void finishWithResult() {
        RewardAdCallbackManager.getInstance().onShowFailed(XmAdsRewardVideoActivity.this, extraKey);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!EmptyUtils.isEmpty(videoView)) {
            videoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!EmptyUtils.isEmpty(videoView)) {
            videoView.pause();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every back key event, so only onAdClose or onVideoError finishes the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //禁用返回键
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onAdShow(View view, int type) {

        // Later onAdShow calls are ignored until onDestroy resets the flag.
        if (adShown) {
            return;
        }

        adShown = true;

        AdsStatisticsHelp.report(RewardVideoManager.getInstance().getAdByKey(adId), 1);
        //通知展示事件
        RewardAdCallbackManager.getInstance().onAdShow(extraKey);
    }

    @Override
    public void onAdClicked(View view, int type) {

        AdsStatisticsHelp.report(RewardVideoManager.getInstance().getAdByKey(adId), 2);

        // Opens the ad's target through AdJumpHelper, honouring openInBrowser.
        AdJumpHelper.handleAdsClick(this, RewardVideoManager.getInstance().getAdByKey(adId), openInBrowser);
        //通知点击事件
        RewardAdCallbackManager.getInstance().onAdClicked(extraKey);
    }

    @Override
    public void onAdClose() {
        RewardAdCallbackManager.getInstance().onAdClose(extraKey);
        finish();
    }

    @Override
    public void onVideoComplete() {
        AdsStatisticsHelp.report(RewardVideoManager.getInstance().getAdByKey(adId), 7);
        RewardAdCallbackManager.getInstance().onVideoComplete(extraKey);
    }

    @Override
    public void onVideoError() {
        RewardAdCallbackManager.getInstance().onVideoError(extraKey);
        finish();
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        RewardAdCallbackManager.getInstance().onRewardVerify(extraKey, rewardVerify, rewardAmount, rewardName);
    }

    @Override
    public void onSkippedVideo() {

    }

    @Override
    protected void onDestroy() {
        // Tells the callback manager before releasing all Jzvd players and calling
        // super.onDestroy.
        RewardAdCallbackManager.getInstance().onActivityDestroyed(this, extraKey, "", "");
        adShown = false;
        Jzvd.releaseAllVideos();
        super.onDestroy();
    }
}
