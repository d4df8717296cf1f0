/*
 * Generic abstract base for template views. It holds the slot, ad id, interaction type and a typed
 * listener, and its setters return VIEW so calls can be chained. The public setOnClickListener and
 * setOnTouchListener fail through AdPreconditions, so subclasses register through the Internal
 * variants, which go to the FrameLayout methods. createLayoutParams sizes the view from the
 * AdSlot.
 */
package com.xm.sdk.ads.business.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.my.sxg.core_framework.utils.EmptyUtils;
import com.xm.ads.R;
import com.xm.sdk.ads.business.base.AdPreconditions;
import com.xm.sdk.ads.common.util.UiUtils;
import com.xm.sdk.ads.open.api._native.AdSlot;
import com.xm.sdk.ads.open.api.template.IWSTemplateAd;

/**
 * 模板广告基类
 */
public abstract class TemplateView<T extends IWSTemplateAd.AdTemplateInteractionListener, VIEW extends View>
        extends AbsTemplateView<T, VIEW> {

    protected AdSlot adSlot;

    protected String adId;

    protected int interactionType;

    protected T interactionListener;

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayoutParams();
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayoutParams();
    }


    @Override
    protected void initLayoutParams() {
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }

    /**
     * 根据AdSlot创建布局参数(模板广告，如果定制了更仔细的布局参数，有AdSlot决定)
     */
    protected LayoutParams createLayoutParams(boolean isFullScreen) {

        int width;
        int height;

        // With no slot or full screen, width and height are 0 and the view falls back to
        // MATCH_PARENT.
        if (EmptyUtils.isEmpty(adSlot) || isFullScreen) {
            //0:适应屏幕
            width = 0;
            height = 0;
        } else {
            // Negative accepted sizes are clamped to 0.
            width = (int) Math.max(0, adSlot.getExpressViewAcceptedWidth());
            height = (int) Math.max(0, adSlot.getExpressViewAcceptedHeight());
        }

        //默认
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Only when both sides are positive is the product above 0: 300x250 gives explicit params,
        // while 300x0 gives 0 and keeps MATCH_PARENT.
        if (width * height > 0) {
            layoutParams = new LayoutParams(width, height);
        }

        return layoutParams;
    }


    //------------------------------------------
    // 广告数据设置
    //------------------------------------------

    public VIEW setAdSlot(AdSlot adSlot) {
        this.adSlot = adSlot;
        // Unchecked cast; it holds only when VIEW is the subclass's own type.
        return (VIEW) this;
    }

    /**
     * 设置数据渠道对应的广告数据ID
     */
    public VIEW setAdId(String adId) {
        this.adId = adId;
        return (VIEW) this;
    }

    public VIEW setInteractionListener(T interactionListener) {
        this.interactionListener = interactionListener;
        return (VIEW) this;
    }

    public VIEW setInteractionType(int interactionType) {
        this.interactionType = interactionType;
        return (VIEW) this;
    }

    //----------------------------------------------
    // 功能屏蔽
    //----------------------------------------------

    @Override
    public final void setOnClickListener(OnClickListener l) {
        // Any outside registration fails with a message from resources.
        AdPreconditions.fail(UiUtils.getString(R.string.sxg_ads_view_exception_register_click));
    }

    @Override
    public final void setOnTouchListener(OnTouchListener l) {
        AdPreconditions.fail(UiUtils.getString(R.string.sxg_ads_view_exception_register_touch_listener));
    }


    protected final void setOnTouchListenerInternal(OnTouchListener l) {
        super.setOnTouchListener(l);
    }

    protected final void setOnClickListenerInternal(OnClickListener l) {
        // Calls the superclass directly, going around the blocking override.
        super.setOnClickListener(l);
    }


    //------------------------------------------------------------------------------------------
    // 视图公开方法
    //------------------------------------------------------------------------------------------

    /**
     * 重启曝光
     */
    public abstract void resumeExposure();


    public AdSlot getAdSlot() {
        return adSlot;
    }

    public T getAdInteractionListener() {
        return interactionListener;
    }
}
