/*
 * Keeps one download listener per ad key and forwards download progress events to it. Lookup takes
 * two steps, ad key to listener id and then id to listener, and each notify call does nothing when
 * either step finds nothing. The registry is a lazily created singleton backed by two concurrent
 * maps.
 */
package com.xm.sdk.ads.business.download;

import com.my.sxg.core_framework.utils.EmptyUtils;
import com.xm.sdk.ads.open.api.download.WSAppDownloadListener;

import java.util.concurrent.ConcurrentHashMap;

/**
 * WSAppDownloadListener management, application download monitoring
 */
public class DownloadListenerRegistry {

    /**
     * Listener id to listener.
     */
    private ConcurrentHashMap<String, WSAppDownloadListener> listenersById = new ConcurrentHashMap<String, WSAppDownloadListener>();
    /**
     * Ad key to listener id. The id comes from the listener's class name and hash code, so one
     * listener registered under two keys shares a single id and map entry.
     */
    private ConcurrentHashMap<String, String> listenerIdsByKey = new ConcurrentHashMap<String, String>();

    private DownloadListenerRegistry() {
    }

    private static DownloadListenerRegistry instance;

    /**
     * Creates the instance on first use, checking again inside the lock so that concurrent first
     * calls build only one instance.
     */
    public static DownloadListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (DownloadListenerRegistry.class) {
                if (instance == null) {
                    instance = new DownloadListenerRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * register the listener
     */
    public void register(String adKey, WSAppDownloadListener listener) {
        if (EmptyUtils.isEmptyText(adKey)) {
            return;
        }
        // The id is computed before the null check; buildListenerId returns an empty id for a null
        // listener, which the next check rejects.
        String listenerId = buildListenerId(listener);
        if (EmptyUtils.isEmpty(listener) || EmptyUtils.isEmptyText(listenerId)) {
            return;
        }
        ensureMaps();
        // A key that already has a listener is unregistered first, so each key holds at most one
        // listener. If the old listener was also registered under another key, that key loses it
        // too, because both keys share its id.
        if (listenerIdsByKey.containsKey(adKey)) {
            unregister(adKey);
        }
        // wrapListener returns the listener as given.
        listenersById.put(listenerId, wrapListener(listener));
        listenerIdsByKey.put(adKey, listenerId);
    }

    /**
     * remove the listener
     */
    public void unregister(String adKey) {
        if (EmptyUtils.isEmpty(adKey)) {
            return;
        }
        if (EmptyUtils.isEmpty(listenersById) || EmptyUtils.isEmpty(listenerIdsByKey)) {
            return;
        }
        // The key mapping is removed even when no id was stored for it.
        String listenerId = listenerIdsByKey.get(adKey);
        listenerIdsByKey.remove(adKey);
        if (EmptyUtils.isEmptyText(listenerId)) {
            return;
        }
        listenersById.remove(listenerId);
    }

    /**
     * download idle
     */
    public void notifyIdle(String adKey) {
        // Each notify method follows this pattern: when no listener is found for the key, the
        // event is dropped.
        WSAppDownloadListener listener = findListener(adKey);
        if (EmptyUtils.isEmpty(listener)) {
            return;
        }
        listener.onIdle();
    }

    /**
     * download in progress
     */
    public void notifyDownloadActive(String adKey, long downloadedBytes, long totalBytes, String fileName, String appName) {
        WSAppDownloadListener listener = findListener(adKey);
        if (EmptyUtils.isEmpty(listener)) {
            return;
        }
        listener.onDownloadActive(downloadedBytes, totalBytes, fileName, appName);
    }

    /**
     * download paused
     */
    public void notifyDownloadPaused(String adKey, long downloadedBytes, long totalBytes, String fileName, String appName) {
        WSAppDownloadListener listener = findListener(adKey);
        if (EmptyUtils.isEmpty(listener)) {
            return;
        }
        listener.onDownloadPaused(downloadedBytes, totalBytes, fileName, appName);
    }

    /**
     * download failed
     */
    public void notifyDownloadFailed(String adKey, long downloadedBytes, long totalBytes, String fileName, String appName) {
        WSAppDownloadListener listener = findListener(adKey);
        if (EmptyUtils.isEmpty(listener)) {
            return;
        }
        listener.onDownloadFailed(downloadedBytes, totalBytes, fileName, appName);
    }

    /**
     * download complete
     */
    public void notifyDownloadFinished(String adKey, long totalBytes, String fileName, String appName) {
        WSAppDownloadListener listener = findListener(adKey);
        if (EmptyUtils.isEmpty(listener)) {
            return;
        }
        listener.onDownloadFinished(totalBytes, fileName, appName);
    }

    /**
     * find the listener
     */
    private WSAppDownloadListener findListener(String adKey) {
        if (EmptyUtils.isEmptyText(adKey)) {
            return null;
        }
        if (EmptyUtils.isEmpty(listenerIdsByKey)) {
            return null;
        }
        String listenerId = listenerIdsByKey.get(adKey);
        return getListenerById(listenerId);
    }

    /**
     * builds the listener id from its class name and hash code
     */
    private static String buildListenerId(WSAppDownloadListener listener) {
        if (EmptyUtils.isEmpty(listener)) {
            return "";
        }
        // For example, a listener of class DemoListener with hash code 42 gets the id
        // "DemoListener_42".
        return listener.getClass().getSimpleName() + "_" + listener.hashCode();
    }

    /**
     * Recreates either map if its field is null; register calls it before its first write.
     */
    private void ensureMaps() {
        if (listenersById == null) {
            listenersById = new ConcurrentHashMap<String, WSAppDownloadListener>();
        }
        if (listenerIdsByKey == null) {
            listenerIdsByKey = new ConcurrentHashMap<String, String>();
        }
    }

    /**
     * Returns null for an empty id without querying the map.
     */
    protected WSAppDownloadListener getListenerById(String id) {
        if (EmptyUtils.isEmptyText(id) || EmptyUtils.isEmpty(listenersById)) {
            return null;
        }
        return listenersById.get(id);
    }

    private WSAppDownloadListener wrapListener(WSAppDownloadListener listener) {
        return listener;
    }
}
