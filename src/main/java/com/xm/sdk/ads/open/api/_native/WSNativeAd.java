package com.xm.sdk.ads.open.api._native;

import com.xm.sdk.ads.business.base.AdEntry;

/**
 * Binds IWSNativeAd's type parameters to itself, and makes a native ad an AdEntry.
 */
public interface WSNativeAd extends IWSNativeAd<IWSNativeAd.AdInteractionListener, WSNativeAd>, AdEntry<WSNativeAd> {
}
