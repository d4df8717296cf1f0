package com.xm.sdk.ads.open.api.video.reward;

import android.content.Context;
import android.view.View;

import com.xm.sdk.ads.business.base.AdEntry;
import com.xm.sdk.ads.open.api.download.WSAppDownloadListener;

/**
 * A loaded reward video ad; showRewardVideoAd plays it full screen.
 */
public interface WSRewardVideoAd<T> extends AdEntry<T> {
    /**
     * Listener for this ad's show, click, close, video end or error, reward and skip.
     */
    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    /**
     * Progress of the ad's app download goes to this listener, on the main thread.
     */
    void setDownloadListener(WSAppDownloadListener listener);

    void showRewardVideoAd(Context context);

    boolean isExpired();

    interface RewardAdInteractionListener {
        void onAdShow(View view, int type);

        void onAdClicked(View view, int type);

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
