/*
 * Base for native ads. The constructor copies title, description, source, video cover, image list,
 * icon, interaction type and image mode from the ad that a loader holds under the given key, and
 * the IWSNativeAd getters return those copies. Subclasses supply isUnavailable, which can stop
 * that copy. The protected no-argument constructor leaves every field unset. isAdBlocked, unlike
 * the getters, looks the ad up again in the loader at call time.
 */
package com.xm.sdk.ads.business.base.nativead;

import android.graphics.Bitmap;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.business.AdUtils;
import com.xm.sdk.ads.business.base.BaseAdLoader;
import com.xm.sdk.ads.business.statics.AdsStatisticsHelp;
import com.xm.sdk.ads.common.bean.Ads;
import com.xm.sdk.ads.common.bean.Material;
import com.xm.sdk.ads.common.bean.Pic;
import com.xm.sdk.ads.common.bean.Video;
import com.xm.sdk.ads.open.api._native.AdSlot;
import com.xm.sdk.ads.open.api._native.IWSNativeAd;
import com.xm.sdk.ads.open.api._native.WSImage;

import java.util.ArrayList;
import java.util.List;

/**
 * description:  信息流广告基类
 */
public abstract class AbstractNativeAd<T extends IWSNativeAd.AdInteractionListener, Y> implements  IWSNativeAd<T,Y>{

    /**
     * The constructor calls the abstract isUnavailable() before a subclass's own fields are
     * initialized, so that override can rely only on state set in this class.
     */
    protected String key;
    protected AdSlot adSlot;

    protected Bitmap adLogo;
    protected WSImage videoCoverImage;
    protected String title;
    protected String description;
    protected String source;
    protected int imageMode;
    protected int interactionType;
    protected WSImage iconImage;
    protected List<WSImage> imageList;

    protected AbstractNativeAd() {
    }


    /**
     * The slot and key are stored before loadMaterial runs because it looks up the ad by key. A
     * missing loader, ad or material leaves every material field null or 0.
     */
    protected AbstractNativeAd( AdSlot adSlot , String key , BaseAdLoader loader ) {
        this.adSlot = adSlot;
        this.key = key;
        this.loadMaterial(loader);
    }

    /**
     * 加载素材
     *
     * @param loader
     */
    private void loadMaterial( BaseAdLoader loader ) {
        if ( CheckUtils.isNull(loader) )
            return;
        // An unavailable ad keeps every material field null or 0 even when the loader holds it.
        if ( isUnavailable() )
            return;
        Ads ads = loader.getAdByKey(key);
        if ( CheckUtils.isNull(ads) )
            return;

        Material material = ads.getMaterial();
        if ( CheckUtils.isNull(material) )
            return;
        title = material.getTitle();
        description = material.getDescription();
        source = material.getSource();

        Video video = material.getVideo();
        if ( !CheckUtils.isNull(video) ) {
            // The cover image is set only when the material has a video, and the image list only
            // when it has pictures. Otherwise their getters return null.
            videoCoverImage = AdUtils.createWSImage(video.getCoverUrl());
        }

        ArrayList<Pic> pics = material.getPics();
        if ( !CheckUtils.isNull(pics) ) {
            imageList = AdUtils.toWSImages(pics);
        }

        // The icon image is created even when the icon URL is null, so once the material has
        // loaded, getIconImage never returns null.
        iconImage = new WSImage(material.getIconUrl());

        // The type and mode come from the ad, not the material, and are the last fields set.
        interactionType = ads.getInteractionType();
        imageMode = ads.getImageMode();
    }

    public AdSlot getAdSlot() {
        return adSlot;
    }

    public String getKey() {
        return key;
    }

    /**
     * Called from loadMaterial during construction. Returning true there skips the whole material
     * copy.
     */
    protected abstract boolean isUnavailable();

    /**
     * 获取广告logo
     */
    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    /**
     * 获取视频缩略图
     */
    @Override
    public WSImage getVideoCoverImage() {
        return videoCoverImage;
    }

    /**
     * 获取广告标题
     */
    @Override
    public String getTitle() {
        return title;
    }
    /**
     * 获取广告描述
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * 获取广告来源
     */
    @Override
    public String getSource() {
        return source;
    }

    /**
     * 获取图片列表
     */
    @Override
    public List<WSImage> getImageList() {
        return imageList;
    }

    /**
     * 获取广告icon
     */
    @Override
    public WSImage getIconImage() {
        return iconImage;
    }


    /**
     * 获取广告交互类型
     */
    @Override
    public int getInteractionType() {
        return interactionType;
    }

    /**
     * 获取图片模式
     */
    @Override
    public int getImageMode() {
        return imageMode;
    }

    /**
     * A null loader counts as blocked. Otherwise the check uses the loader's current ad for the
     * key, which can differ from the one copied at construction.
     */
    protected boolean isAdBlocked(BaseAdLoader loader) {
        if (CheckUtils.isNull(loader)) return true;
        return AdsStatisticsHelp.isBlocked(loader.getAdByKey(key));
    }
}
