package com.xm.sdk.ads.business.splash;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.business.base.ad_open.AdJumpHelper;
import com.xm.sdk.ads.business.statics.AdsStatisticsHelp;
import com.xm.sdk.ads.business.view.base.TemplateView;
import com.xm.sdk.ads.common.bean.Ads;
import com.xm.sdk.ads.common.util.UiUtils;
import com.xm.sdk.ads.open.api.template.IWSTemplateAd;

/**
 * Full-screen view of a splash ad: its title and description.
 */
final class SplashAdView extends TemplateView<IWSTemplateAd.AdTemplateInteractionListener, SplashAdView> {

    SplashAdView(Context context) {
        super(context);
    }

    @Override
    protected void initLayoutParams() {
        setLayoutParams(createLayoutParams(true));
    }

    /**
     * Once the view is visible the show is reported (1) and onAdShow called; a tap reports the
     * click (2), calls onAdClicked and opens the ad.
     */
    void bind(final Ads ads) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        column.setBackgroundColor(Color.WHITE);
        // bind needs an ad with material. A null material throws NullPointerException here;
        // Material.isInvalid is true for such an ad.
        column.addView(createText(ads.getMaterial().getTitle(), 24, "#222222"));
        column.addView(createText(ads.getMaterial().getDescription(), 16, "#555555"));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The click is reported before the listener and the jump. Reporting kind 2 also logs the
        // click time in StatisticsLog.
        setOnClickListenerInternal(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsStatisticsHelp.report(ads, 2);
                if (!CheckUtils.isNull(interactionListener)) {
                    interactionListener.onAdClicked(SplashAdView.this, interactionType);
                }
                // A deep link is followed only when an ad slot is set and it supports deep links.
                // Otherwise false is passed.
                AdJumpHelper.handleAdsClick(getContext(), ads, !CheckUtils.isNull(adSlot) && adSlot.isSupportDeepLink());
            }
        });
        setOnViewCallBack(new ViewCallback() {
            @Override
            public void onResume() {
            }

            @Override
            public void onFocusChanged(boolean hasWindowFocus) {
            }

            @Override
            public void onShow() {
                // This can run more than once, since resumeExposure repeats the exposure check.
                // The show is reported each time.
                AdsStatisticsHelp.report(ads, 1);
                if (!CheckUtils.isNull(interactionListener)) {
                    interactionListener.onAdShow(SplashAdView.this, interactionType);
                }
            }

            @Override
            public void onPause() {
            }
        });
    }

    private TextView createText(String text, int sizeSp, String color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        // setTextSize(float) takes scaled sp, so the titles follow the user's font size.
        view.setTextSize(sizeSp);
        view.setTextColor(Color.parseColor(color));
        view.setGravity(Gravity.CENTER);
        // Padding is in pixels, not dp.
        view.setPadding(32, 16, 32, 16);
        return view;
    }

    /**
     * Checks the exposure again while the view is attached, as on a new attach: once visible, the
     * show is reported again.
     */
    @Override
    public void resumeExposure() {
        // A detached view is left alone and gets its check on its next real attach.
        if (isAttachedToWindow()) {
            onAttachedToWindow();
        }
    }

    @Override
    protected boolean isViewVisible() {
        return UiUtils.isVisible(this);
    }

    @Override
    protected long getAvaExposedTime() {
        return CHECK_INTERVAL_MS;
    }
}
