package com.xm.sdk.ads.open.api.template;

import android.view.View;

/**
 * An ad that comes with its own view (a splash ad): add getAdView() to a visible container.
 */
public interface IWSTemplateAd {
    View getAdView();

    /**
     * Set this to be told of the ad view's show and click.
     */
    void setAdInteractionListener(AdTemplateInteractionListener listener);

    interface AdTemplateInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
