/*
 * Marker interface for ad entries built by loaders; it declares no members.
 */
package com.xm.sdk.ads.business.base;

public interface AdEntry<Q> {
}
