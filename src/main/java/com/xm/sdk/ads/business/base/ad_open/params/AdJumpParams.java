package com.xm.sdk.ads.business.base.ad_open.params;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.open.api._native.AdSlot;

import java.lang.ref.WeakReference;

/**
 * One click or exposure of a bound ad: its slot, the ad key, the entry the app holds and the loader
 * with the ad. fail() or complete() ends it; the entry is held weakly, and once the app lets it go
 * the params count as destroyed.
 */
public class AdJumpParams<K, E, L> {
    private final AdSlot adSlot;
    private final K key;
    private final WeakReference<E> entry;
    private final L loader;
    /**
     * Volatile because fail() or complete() may run on a different thread from the one that calls
     * isFinished().
     */
    private volatile boolean finished;

    public AdJumpParams(AdSlot adSlot, K key, E entry, L loader) {
        this.adSlot = adSlot;
        this.key = key;
        this.entry = new WeakReference<E>(entry);
        this.loader = loader;
    }

    public AdSlot getAdSlot() {
        return adSlot;
    }

    public K getKey() {
        return key;
    }

    public E getEntry() {
        return entry.get();
    }

    public L getLoader() {
        return loader;
    }

    /**
     * fail() and complete() set the same flag, so afterwards nothing records which one ended the
     * params.
     */
    public void fail() {
        finished = true;
    }

    public void complete() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * True once the entry has been collected, or when null was passed as the entry.
     */
    public boolean isDestroyed() {
        return CheckUtils.isNull(entry.get());
    }
}
