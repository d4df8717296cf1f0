/*
 * Decides when an ad view counts as shown and passes its lifecycle to a ViewCallback. On attach it
 * posts a check message to a main-looper WeakHandler. onMessage keeps re-posting that message
 * after the subclass's getAvaExposedTime delay until isViewVisible returns true, then stops the
 * chain and calls onShow. The detached flag makes resume and pause fire only on a real change of
 * state, and the scheduled flag is the one guard that scheduleCheck, cancelCheck and onMessage
 * share. The callback has to be set before attach; otherwise the first onResume is lost even
 * though the state still flips.
 */
package com.xm.sdk.ads.business.view.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.my.sxg.core_framework.utils.EmptyUtils;
import com.xm.sdk.ads.open.api.template.IWSTemplateAd;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 模板广告基类
 */
public abstract class AbsTemplateView<T extends IWSTemplateAd.AdTemplateInteractionListener, VIEW extends View>
        extends FrameLayout implements WeakHandler.MessageListener {

    //-----------------------------
    // 曝光时间检查
    //-----------------------------
    protected final Handler handler = new WeakHandler(Looper.getMainLooper(), this);

    /**
     * Code of the visibility check message. cancelCheck clears every message and callback queued
     * on this handler, not only this code.
     */
    protected static final int MSG_CHECK_EXPOSURE = 1000000;

    /**
     * 曝光率
     */
    protected static final float EXPOSE_RATIO_HIGH = 0.75f;
    protected static final float EXPOSE_RATIO_LOW = 0.6f;
    /**
     * Delay between visibility checks, as NativeTemplateView returns it from getAvaExposedTime.
     */
    protected static final long CHECK_INTERVAL_MS = 500;

    //------------------------------------------------------------------------
    // 将生命周期回调到外部
    //------------------------------------------------------------------------
    private ViewCallback viewCallback;
    /**
     * Starts true so that the first attach counts as a resume. getAndSet turns each change into a
     * one-shot transition, so a repeated pause or resume does nothing.
     */
    private final AtomicBoolean detached = new AtomicBoolean(true);
    /**
     * True while a check chain is live. It is cleared either when the view is found visible or
     * when the chain is cancelled.
     */
    private boolean scheduled;
    /**
     * Set when pauseExposure stopped a pending check chain, so that resumeExposure starts it again.
     */
    private boolean checkPaused;

    public AbsTemplateView(Context context) {
        this(context, null);
    }

    public AbsTemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayoutParams();
    }

    public AbsTemplateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayoutParams();
    }

    /**
     * 初始化布局参数
     */
    protected void initLayoutParams() {
        // Gives a 0x0 size until a parent sets its own params. Subclasses override this method and
        // also call it again from their own constructors.
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (viewCallback != null) {
            viewCallback.onFocusChanged(hasWindowFocus);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // scheduleCheck runs before resumeExposure. If checkPaused is set, the scheduleCheck
        // inside resume is then a no-op, because scheduled is already true, and checkPaused is
        // simply cleared.
        scheduleCheck();

        resumeExposure();

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling before pausing means pauseExposure reads scheduled as false and stores
        // checkPaused as false. A full re-attach then restarts the chain through
        // onAttachedToWindow rather than through resume.
        cancelCheck();

        pauseExposure();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();

        // A temporary detach only pauses. checkPaused records a pending chain, so
        // onFinishTemporaryDetach can restart it.
        pauseExposure();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();

        resumeExposure();
    }



    //-----------------------------------------------------------------
    // 曝光暂停/重启
    //-----------------------------------------------------------------

    /**
     * 曝光排重
     */
    private void resumeExposure() {
        // For example, on attach detached goes from true to false and onResume runs; a second
        // resume with no pause in between finds false and returns.
        if (detached.getAndSet(false)) {
            if (viewCallback != null) {
                viewCallback.onResume();
                if (checkPaused) {
                    checkPaused = false;
                    scheduleCheck();
                }
            }
        }
    }

    /**
     * 暂停曝光
     */
    private void pauseExposure() {
        if (!(detached.getAndSet(true))) {
            if (viewCallback != null) {
                viewCallback.onPause();
                // Here the check chain stops only when a callback is set, and a chain still
                // pending starts again on resume; onDetachedFromWindow cancels it whatever the
                // callback.
                checkPaused = scheduled;
                cancelCheck();
            }
        }
    }


    //-----------------------------------------------------------------
    // 曝光检查
    //-----------------------------------------------------------------
    private void scheduleCheck() {
        if (!scheduled) {
            scheduled = true;
            // Posts with no delay, so the first visibility check runs on the next pass of the main
            // loop.
            handler.sendEmptyMessage(MSG_CHECK_EXPOSURE);
        }
    }

    private void cancelCheck() {
        if (scheduled) {
            handler.removeCallbacksAndMessages(null);
            scheduled = false;
        }
    }

    @Override
    public final void onMessage(Message msg) {
        if (EmptyUtils.isEmpty(msg)) {
            return;
        }
        int msgWhat = msg.what;
        if (msgWhat == MSG_CHECK_EXPOSURE) {
            // Drops a check message that arrives after the chain was cancelled.
            if (!scheduled) {
                return;
            }
            if (isViewVisible()) {
                // The chain is cancelled before onShow, so onShow runs at most once per chain; a
                // later attach starts a new chain and can report again.
                cancelCheck();
                if (viewCallback != null) {
                    viewCallback.onShow();
                }
            } else {
                // With a 500 ms delay, a view that becomes visible 1.2 s after attach fails the
                // checks at 0, 500 and 1000 ms and is reported at about 1500 ms.
                handler.sendEmptyMessageDelayed(MSG_CHECK_EXPOSURE, getAvaExposedTime());
            }
        }
    }

    protected void setOnViewCallBack(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    //--------------------------------------------------------------------------
    //  内部接口
    //--------------------------------------------------------------------------

    /**
     * 检查View是否可视
     */
    protected abstract boolean isViewVisible();

    /**
     * 可接受的曝光时间
     */
    protected abstract long getAvaExposedTime();


    //------------------------------------------------------------------------
    // 视图生命周期回调
    //------------------------------------------------------------------------

    public interface ViewCallback {

        void onResume();

        void onFocusChanged(boolean hasWindowFocus);

        void onShow();

        void onPause();
    }

}
