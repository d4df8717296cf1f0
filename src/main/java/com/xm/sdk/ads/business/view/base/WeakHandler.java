/*
 * Handler that holds its listener only through a WeakReference, so queued messages do not keep the
 * listener reachable. handleMessage passes each message to onMessage while the referent is alive
 * and drops it otherwise.
 */
package com.xm.sdk.ads.business.view.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.my.sxg.core_framework.utils.EmptyUtils;

import java.lang.ref.WeakReference;

/**
 * 弱引用Handler
 */
public class WeakHandler extends Handler {
    private final WeakReference<MessageListener> listenerRef;

    /**
     * The no-argument super binds this handler to the constructing thread's Looper.
     */
    public WeakHandler(MessageListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public WeakHandler(Looper looper, MessageListener listener) {
        super(looper);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener messageListener = listenerRef.get();
        if (EmptyUtils.isEmpty(messageListener) || EmptyUtils.isEmpty(msg)) {
            return;
        }
        messageListener.onMessage(msg);
    }

    public interface MessageListener {
        void onMessage(Message msg);
    }
}
