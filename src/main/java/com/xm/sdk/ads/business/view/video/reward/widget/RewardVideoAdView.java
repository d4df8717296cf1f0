package com.xm.sdk.ads.business.view.video.reward.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.common.bean.Ads;
import com.xm.sdk.ads.common.widget.jzvd.Jzvd;
import com.xm.sdk.ads.open.api.video.reward.WSRewardVideoAd;

/**
 * Plays a reward video ad: the video, a control with the ad's title that opens the ad, and a close
 * control that shows once the video is complete.
 */
public class RewardVideoAdView extends FrameLayout {

    private final Jzvd player;
    private final TextView openControl;
    private final TextView closeControl;
    private WSRewardVideoAd.RewardAdInteractionListener listener;
    private int interactionType;
    /**
     * false from setAdData until the video starts
     */
    private boolean started = true;

    public RewardVideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new Jzvd(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Controls are added after the player, so the FrameLayout draws them over the video.
        openControl = createControl(context, Color.parseColor("#1565C0"),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        openControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckUtils.isNull(listener)) {
                    // A tap only tells the listener; nothing is reported or opened here.
                    listener.onAdClicked(RewardVideoAdView.this, interactionType);
                }
            }
        });
        closeControl = createControl(context, Color.parseColor("#99000000"),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        closeControl.setText("\u2715");
        closeControl.setVisibility(GONE);
        closeControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckUtils.isNull(listener)) {
                    // The close control only tells the listener; the view neither hides nor stops
                    // itself.
                    listener.onAdClose();
                }
            }
        });
    }

    private TextView createControl(Context context, int background, LayoutParams params) {
        TextView control = new TextView(context);
        control.setTextColor(Color.WHITE);
        control.setBackgroundColor(background);
        control.setPadding(32, 16, 32, 16);
        // These margins are in pixels. They change the params passed in, and then the control is
        // added to this view.
        params.setMargins(24, 24, 24, 24);
        addView(control, params);
        return control;
    }

    /**
     * In landscape the open control sits at the bottom end, in portrait at the bottom centre.
     */
    public void setOrientation(boolean landscape) {
        // The cast holds because createControl gave openControl FrameLayout params.
        LayoutParams params = (LayoutParams) openControl.getLayoutParams();
        params.gravity = Gravity.BOTTOM | (landscape ? Gravity.END : Gravity.CENTER_HORIZONTAL);
        openControl.setLayoutParams(params);
    }

    /**
     * Shows the ad's title on the open control and sets up its video, which starts with the first
     * resume(): onAdShow once it plays, on completion onVideoComplete, onRewardVerify and the close
     * control, onVideoError on a failure.
     */
    public void setAdData(Ads ads) {
        // setAdData needs material with a video. A null material or video throws
        // NullPointerException; Material.isNotReady is true for such an ad.
        interactionType = ads.getInteractionType();
        openControl.setText(ads.getMaterial().getTitle());
        player.setUp(ads.getMaterial().getVideo().getUrl(), new Jzvd.Listener() {
            @Override
            public void onStart() {
                if (!CheckUtils.isNull(listener)) {
                    listener.onAdShow(RewardVideoAdView.this, interactionType);
                }
            }

            @Override
            public void onComplete() {
                // The close control appears only on completion. After an error it stays hidden.
                closeControl.setVisibility(VISIBLE);
                if (!CheckUtils.isNull(listener)) {
                    listener.onVideoComplete();
                    // Every completion reports the reward as verified, with amount 0.
                    listener.onRewardVerify(true, 0, "");
                }
            }

            @Override
            public void onError() {
                if (!CheckUtils.isNull(listener)) {
                    listener.onVideoError();
                }
            }
        });
        started = false;
    }

    public void setRewardAdInteractionListener(WSRewardVideoAd.RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void resume() {
        // started is true before setAdData, so resume then only resumes the player. The first
        // resume after setAdData starts the video, and later ones resume it.
        if (!started) {
            started = true;
            player.startVideo();
            return;
        }
        player.resume();
    }

    public void pause() {
        player.pause();
    }
}
