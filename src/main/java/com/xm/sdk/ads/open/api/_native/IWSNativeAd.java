package com.xm.sdk.ads.open.api._native;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A loaded native (feed) ad: its material for the app to draw, and the binding of the app's views.
 */
public interface IWSNativeAd<T extends IWSNativeAd.AdInteractionListener, Y> {
    /**
     * A Bitmap, unlike the other images, which are WSImage urls.
     */
    Bitmap getAdLogo();

    WSImage getVideoCoverImage();

    String getTitle();

    String getDescription();

    String getSource();

    List<WSImage> getImageList();

    WSImage getIconImage();

    int getInteractionType();

    int getImageMode();

    /**
     * Shows are counted once the container is on screen; a tap on one of clickViews opens the ad.
     */
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, T listener);

    /**
     * Each call gets the view that was shown or tapped.
     */
    interface AdInteractionListener {
        void onAdClicked(View view);

        void onAdShow(View view);
    }
}
