package com.xm.sdk.ads.common.callback;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.my.sxg.core_framework.utils.EmptyUtils;
import com.xm.sdk.ads.common.callback.listener.AdEventListener;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Listeners of the ads being shown, under keys that the ad's screen is started with.
 */
public final class CallbackRegistry {
    private static volatile CallbackRegistry instance;
    /**
     * ConcurrentHashMap lets threads register and look up without a lock. It rejects null keys and
     * values, hence the checks before put and get.
     */
    private final ConcurrentHashMap<String, AdEventListener> listeners = new ConcurrentHashMap<String, AdEventListener>();

    private CallbackRegistry() {
    }

    public static CallbackRegistry getInstance() {
        if (instance == null) {
            synchronized (CallbackRegistry.class) {
                if (instance == null) {
                    instance = new CallbackRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * The key of a listener: its class and identity.
     */
    public static String keyOf(Object listener) {
        // identityHashCode keeps the key fixed even if the listener overrides hashCode.
        return CheckUtils.isNull(listener) ? "" : listener.getClass().getName() + "@" + System.identityHashCode(listener);
    }

    public void register(String key, AdEventListener listener) {
        if (EmptyUtils.isEmptyText(key) || CheckUtils.isNull(listener)) {
            return;
        }
        // A second listener under the same key replaces the first.
        listeners.put(key, listener);
    }

    public void unregister(AdEventListener listener) {
        if (!CheckUtils.isNull(listener)) {
            // The key is rebuilt from the listener, so only an entry made under keyOf(listener) is
            // removed.
            listeners.remove(keyOf(listener));
        }
    }

    public AdEventListener get(String key) {
        return EmptyUtils.isEmptyText(key) ? null : listeners.get(key);
    }
}
