/*
 * Concrete template view that sits directly on AbsTemplateView. The caller chains the setters for
 * container, ad id, listener, interaction type and exposure views, then calls bindAd. bindAd
 * checks the SDK state and the params, sets click listeners on this view and on each exposure
 * view, and installs a ViewCallback that reports the show statistic and notifies the listener. It
 * then either adds this view to the container or calls onAttachedToWindow itself to start the
 * visibility check, which polls the container every CHECK_INTERVAL_MS.
 */
package com.xm.sdk.ads.business.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.my.sxg.core_framework.utils.EmptyUtils;
import com.xm.sdk.ads.business.base.AdEntry;
import com.xm.sdk.ads.business.base.AdPreconditions;
import com.xm.sdk.ads.business.base.BaseAdLoader;
import com.xm.sdk.ads.business.base.ad_open.params.AdJumpParams;
import com.xm.sdk.ads.business.statics.AdsStatisticsHelp;
import com.xm.sdk.ads.common.base.SdkManager;
import com.xm.sdk.ads.common.bean.Ads;
import com.xm.sdk.ads.common.util.UiUtils;
import com.xm.sdk.ads.open.api._native.AdSlot;
import com.xm.sdk.ads.open.api.template.IWSTemplateAd;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeTemplateView extends AbsTemplateView<IWSTemplateAd.AdTemplateInteractionListener, NativeTemplateView> {

    protected AdSlot adSlot;

    protected String adId;

    protected int interactionType;

    private ViewGroup container;

    protected IWSTemplateAd.AdTemplateInteractionListener interactionListener;

    private CopyOnWriteArrayList<View> exposureViews;

    public NativeTemplateView(Context context) {
        this(context, null);
    }

    public NativeTemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayoutParams();
    }

    public NativeTemplateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayoutParams();
    }

    @Override
    protected void initLayoutParams() {
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }

    public void bindAd(final boolean insertToContainer, final AdJumpParams<String, AdEntry, BaseAdLoader> params) {

        // The container must be set before bindAd; it is checked ahead of every other
        // precondition.
        AdPreconditions.checkNotNull(container, "container maybe null");

        // On an uninitialised SDK or invalid params bindAd returns silently, with no listener set
        // and nothing added.
        if (!SdkManager.getInstance().isInitialized()) {
            return;
        }

        if (EmptyUtils.isEmpty(params) || params.isDestroyed()) {
            return;
        }
        if (EmptyUtils.isEmpty(params.getAdSlot())) {
            return;
        }

        //参数校验
        if (EmptyUtils.isEmpty(params.getKey())
                || EmptyUtils.isEmpty(params.getEntry())
                || EmptyUtils.isEmpty(params.getLoader())) {
            return;
        }
        //校验目标广告
        BaseAdLoader loader = params.getLoader();

        // The ad stored under the key must match the entry, otherwise the binding is dropped.
        Ads ad = loader.getAdByKey(params.getKey());
        if (loader.isNotSameAd(ad, params.getEntry())) {
            return;
        }

        //直接注册事件监听
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener looks the ad up by the params key, while the exposure-view
                // listeners and onShow look it up by adId.
                AdsStatisticsHelp.report(params.getLoader().getAdByKey(params.getKey()), 2);
                if (EmptyUtils.isEmpty(interactionListener)) {
                    return;
                }
                interactionListener.onAdClicked(container, interactionType);
            }
        });

        //设置视图回调
        setOnViewCallBack(new ViewCallback() {
            @Override
            public void onResume() {

            }

            @Override
            public void onFocusChanged(boolean hasWindowFocus) {

            }

            @Override
            public void onShow() {
                // The ad is looked up by adId, so setAdId must come before the view is found
                // visible.
                AdsStatisticsHelp.report(params.getLoader().getAdByKey(adId), 1);
                if (EmptyUtils.isEmpty(interactionListener)) {
                    return;
                }
                interactionListener.onAdShow(container, interactionType);
            }

            @Override
            public void onPause() {

            }
        });

        //设置曝光控件的事件
        if (!EmptyUtils.isEmpty(exposureViews)) {
            // Each non-null exposure view gets its own new listener, so setExposureViews must be
            // called before bindAd.
            for (int i = 0; i < exposureViews.size(); i++) {
                View exposureView = exposureViews.get(i);
                if (EmptyUtils.isEmpty(exposureView)) {
                    continue;
                }
                OnClickListener clickListener = createClickListener(params);
                if (EmptyUtils.isEmpty(clickListener)) {
                    continue;
                }
                exposureView.setOnClickListener(clickListener);
            }
        }

        //添加到布局中
        if (insertToContainer) {
            // Adding the view to an attached container makes the framework call
            // onAttachedToWindow, which starts the check chain.
            container.addView(this);
        } else {
            //当不插入布局，我们需要手动触发下曝光的检查
            onAttachedToWindow();
        }

    }

    /**
     * Returns null only for empty params, which bindAd has already ruled out.
     */
    private OnClickListener createClickListener(final AdJumpParams<String, AdEntry, BaseAdLoader> params) {
        if (EmptyUtils.isEmpty(params)) {
            return null;
        }
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsStatisticsHelp.report(params.getLoader().getAdByKey(adId), 2);
                if (EmptyUtils.isEmpty(interactionListener)) {
                    return;
                }
                interactionListener.onAdClicked(container, interactionType);

            }

        };
    }

    public NativeTemplateView setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public NativeTemplateView setAdSlot(AdSlot adSlot) {
        this.adSlot = adSlot;
        return this;
    }

    public NativeTemplateView setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public NativeTemplateView setInteractionListener(IWSTemplateAd.AdTemplateInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
        return this;
    }

    public NativeTemplateView setInteractionType(int interactionType) {
        this.interactionType = interactionType;
        return this;
    }

    /**
     * 设置广告曝光View
     */
    public NativeTemplateView setExposureViews(List<View> views) {
        // The list is created lazily. Each call replaces the previous contents, and null or empty
        // input leaves it empty.
        if (exposureViews == null) {
            exposureViews = new CopyOnWriteArrayList<>();
        }
        exposureViews.clear();
        if (!EmptyUtils.isEmpty(views)) {
            exposureViews.addAll(views);
        }

        return this;
    }


    @Override
    protected boolean isViewVisible() {
        // Visibility is judged on the container, not on this view with its 0x0 params.
        return UiUtils.isVisible(container);
    }

    @Override
    protected long getAvaExposedTime() {
        return CHECK_INTERVAL_MS;
    }
}
