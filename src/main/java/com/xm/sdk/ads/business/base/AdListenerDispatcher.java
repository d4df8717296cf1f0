/*
 * Delivers load results on two paths. The dispatch methods report to an internal LoadCallback that
 * takes the raw entry list, and the notify methods report to the public IAdListener subtype T.
 * Both paths turn an empty result into error -1003003 and pass every error through the same clamp,
 * so codes above -1000000 never reach a callback or listener. BaseAdLoader first collects entries
 * through a LoadCallback, and its subclasses translate that outcome into listener calls.
 */
package com.xm.sdk.ads.business.base;

import com.my.sxg.core_framework.utils.EmptyUtils;
import com.xm.sdk.ads.open.api.IAdListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * T is the public listener type, Q the entry type held in the internal list, and Y the payload
 * handed to onAdLoaded.
 */
public abstract class AdListenerDispatcher<T extends IAdListener, Q extends AdEntry, Y> {
    public void dispatchSuccess(LoadCallback<CopyOnWriteArrayList<Q>> listener, CopyOnWriteArrayList<Q> entries) {
        if (EmptyUtils.isEmpty(listener)) {
            return;
        }
        // A null or empty list becomes error -1003003 instead of an onLoaded call.
        if (EmptyUtils.isEmpty(entries)) {
            dispatchError(listener, -1003003);
            return;
        }
        listener.onLoaded(entries);
    }

    public void dispatchError(LoadCallback<CopyOnWriteArrayList<Q>> listener, int errorCode) {
        dispatchErrorMessage(listener, errorCode, "");
    }

    public void dispatchErrorMessage(LoadCallback<CopyOnWriteArrayList<Q>> listener, int errorCode, String msg) {
        if (EmptyUtils.isEmpty(listener)) {
            return;
        }
        // Any code above -1000000 is replaced by -1000000 and its message dropped. For example,
        // 404 becomes -1000000 with an empty message, while -1003003 passes through with its
        // message.
        if (errorCode > -1000000) {
            errorCode = -1000000;
            msg = "";
        }
        listener.onError(errorCode, msg);
    }

    protected void notifyError(T listener, int errorCode) {
        notifyErrorMessage(listener, errorCode, "");
    }

    /**
     * Same clamp as dispatchErrorMessage, but the error goes to the public listener.
     */
    protected void notifyErrorMessage(T listener, int errorCode, String msg) {
        if (EmptyUtils.isEmpty(listener)) {
            return;
        }
        if (errorCode > -1000000) {
            errorCode = -1000000;
            msg = "";
        }
        listener.onError(errorCode, msg);
    }

    protected void notifyLoaded(T listener, Y t) {
        if (EmptyUtils.isEmpty(listener)) {
            return;
        }
        // An empty payload becomes error -1003003 through notifyError, so onAdLoaded only receives
        // payloads that EmptyUtils considers non-empty.
        if (EmptyUtils.isEmpty(t)) {
            notifyError(listener, -1003003);
            return;
        }
        listener.onAdLoaded(t);
    }


    /**
     * Internal result channel between BaseAdLoader.onLoad and a concrete loader, fed by the
     * dispatch methods.
     */
    public static interface LoadCallback<Y> {
        void onLoaded(Y res);

        void onError(int errCode, String errMsg);
    }
}
