/*
 * Handles an ad's exposure, its click and the navigation that follows. reportExposure, jump and
 * jumpWithStatistics run the same guards first: the SDK is enabled, params are present and
 * unfinished, the slot, key, entry and loader are set, and the loader's ad for the key still
 * matches the entry. Each then builds an AdClickInfo from that ad. jump reports the click and
 * tells params whether it completed or failed, while jumpWithStatistics and handleAdsClick
 * navigate by interaction type. Navigation ends in openWebPage, handleDownload or openDeepLink.
 */
package com.xm.sdk.ads.business.base.ad_open;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.my.sxg.core_framework.log.LogUtils;
import com.my.sxg.core_framework.utils.CheckUtils;
import com.my.sxg.core_framework.utils.text.StrUtils;
import com.xm.ads.R;
import com.xm.sdk.ads.business.AdUtils;
import com.xm.sdk.ads.business.base.AdEntry;
import com.xm.sdk.ads.business.base.BaseAdLoader;
import com.xm.sdk.ads.business.base.ad_open.params.AdJumpInfo;
import com.xm.sdk.ads.business.base.ad_open.params.AdJumpParams;
import com.xm.sdk.ads.business.statics.AdsStatisticsHelp;
import com.xm.sdk.ads.common.bean.Ads;
import com.xm.sdk.ads.common.bean.Material;
import com.xm.sdk.ads.common.bean.StatisticsLog;
import com.xm.sdk.ads.common.config.AdsConfig;
import com.xm.sdk.ads.common.config.AdsConstants;
import com.xm.sdk.ads.common.download.core.DownloadHelper;
import com.xm.sdk.ads.common.util.UiUtils;
import com.xm.sdk.ads.common.widget.prompt.toast.ToastUtils;

public final class AdJumpHelper {
    /**
     * Every failed check returns silently, and the exposure is reported only if UiUtils.isVisible
     * says the view is visible at the moment of the call.
     */
    public static void reportExposure(View v, AdJumpParams<String, AdEntry, BaseAdLoader> params) {
        if (!AdsConfig.getInstance().isEnabled()) {
            return;
        }
        if (CheckUtils.isNull(v) || CheckUtils.isNull(params) || params.isFinished()) {
            return;
        }
        if (CheckUtils.isNull(params.getAdSlot())) {
            return;
        }
        if (CheckUtils.isEmpty(params.getKey()) || CheckUtils.isNull(params.getEntry()) || CheckUtils.isNull(params.getLoader())) {
            return;
        }
        // A stale binding is dropped: if the loader now holds a different ad under this key than
        // the entry the caller bound, nothing is reported.
        if (params.getLoader().isNotSameAd(params.getLoader().getAdByKey(params.getKey()),
                params.getEntry())) {
            return;
        }

        AdClickInfo adClickInfo = AdClickInfo.create(params.getAdSlot(), params.getLoader()
                .getAdByKey(params.getKey()));
        if (CheckUtils.isNull(adClickInfo)) {
            return;
        }

        // Passes 1 to AdsStatisticsHelp.report, while both click paths pass 2.
        if (UiUtils.isVisible(v)) {
            AdsStatisticsHelp.report(adClickInfo.getAds(), 1);// 可视化比例上报次数 1
        }
    }

    /**
     * url跳转
     *
     * @param ctx
     * @param params
     */
    public static void jump(Context ctx, AdJumpParams<String, AdEntry, BaseAdLoader> params) {

        // With null params there is no callback to notify, so this is the one check that returns
        // without calling fail. Every later check calls params.fail() once and returns, so the
        // caller gets either fail or complete, never both.
        if (CheckUtils.isNull(params)) {
            return;
        }

        if (!AdsConfig.getInstance().isEnabled()) {
            params.fail();
            return;
        }

        if (CheckUtils.isNull(ctx) || params.isFinished()) {
            params.fail();
            return;
        }
        if (CheckUtils.isNull(params.getAdSlot())) {
            params.fail();
            return;
        }
        if (CheckUtils.isEmpty(params.getKey()) || CheckUtils.isNull(params.getEntry()) || CheckUtils.isNull(params.getLoader())) {
            params.fail();
            return;
        }
        if (params.getLoader().isNotSameAd(params.getLoader().getAdByKey(params.getKey()),
                params.getEntry())) {
            params.fail();
            return;
        }

        AdClickInfo adClickInfo = AdClickInfo.create(params.getAdSlot(), params.getLoader()
                .getAdByKey(params.getKey()));

        if ( CheckUtils.isNull(adClickInfo) ) {
            params.fail();
            return;
        }

        // If StatisticsLog refuses a click report for this ad, the whole click fails rather than
        // going ahead unreported.
        if ( !StatisticsLog.canReportClick(adClickInfo.getAds()) ) {
            params.fail();
            return;
        }


        //设置可点击比例的点击上报次数
        AdsStatisticsHelp.report(adClickInfo.getAds(), 2);

        // jump only reports and signals completion and opens nothing itself, so any navigation is
        // up to the caller after complete.
        params.complete();

    }

    /**
     * url跳转
     *
     * @param ctx
     */
    public static void jumpWithStatistics(Context ctx, boolean needStatistics, AdJumpInfo<String, AdEntry, BaseAdLoader> params) {

        // Uses the same guards as jump but fails silently, and it also checks that the ad carried
        // in params is usable. Navigation still uses the ad looked up by key in the loader, not
        // params.getAds().
        if (!AdsConfig.getInstance().isEnabled()) {
            return;
        }

        if (CheckUtils.isNull(ctx) || CheckUtils.isNull(params) || params.isFinished()) {
            return;
        }
        if (CheckUtils.isNull(params.getAdSlot())) {
            return;
        }
        if (AdUtils.isAdUnusable(params.getAds())) {
            return;
        }

        if (CheckUtils.isEmpty(params.getKey()) || CheckUtils.isNull(params.getEntry()) || CheckUtils.isNull(params.getLoader())) {
            return;
        }
        if (params.getLoader().isNotSameAd(params.getLoader().getAdByKey(params.getKey()),
                params.getEntry())) {
            return;
        }

        AdClickInfo adClickInfo = AdClickInfo.create(params.getAdSlot(), params.getLoader()
                .getAdByKey(params.getKey()));
        if (CheckUtils.isNull(adClickInfo)) {
            return;
        }

        // With needStatistics false the ad is navigated without any click report.
        if (needStatistics) {
            //设置可点击比例的点击上报次数
            AdsStatisticsHelp.report(adClickInfo.getAds(), 2);
        }

        int interactionType = adClickInfo.getInteractionType(); // 交互类型
        String deepLinkUrl = adClickInfo.getDeepLink();
        String link = adClickInfo.getUrl(); // 落地界面
        boolean autoDeepLink = adClickInfo.isSupportDeepLink();
        // Type 2 opens the landing URL in the in-app web page, 3 runs the download flow and 4
        // opens the deep link. Type 1 and any other value do nothing.
        switch (interactionType) {
            case 2:
                openWebPage(ctx, link, autoDeepLink);
                break;

            case 3:
                handleDownload(ctx, link, autoDeepLink, params.getLoader()
                        .getAdByKey(params.getKey()));
                break;

            case 4:
                openDeepLink(ctx, deepLinkUrl);
                break;

            case 1:
            default:
                break;
        }

    }


    /**
     * 广告点击相应
     *
     * @param ctx            上下文
     * @param ads
     * @param autoDeepLink boolean  true 配置了深度链接url交给Activity处理  , false 在点击处理
     */
    public static void handleAdsClick(Context ctx, Ads ads, boolean autoDeepLink) {


        // Navigates straight from an Ads object, with no slot, key or loader checks and no
        // statistics. autoDeepLink comes from the caller instead of a slot, and the image mode is
        // not checked.
        if (!AdsConfig.getInstance().isEnabled()) {
            return;
        }

        if (CheckUtils.isNull(ctx) || CheckUtils.isNull(ads)) {
            return;
        }

        if (Ads.isInvalid(ads)) {
            return;
        }

        Material material = ads.getMaterial();
        if (CheckUtils.isNull(material)) {
            return;
        }

        int interactionType = ads.getInteractionType(); // 交互类型
        String deepLinkUrl = material.getDeepLink();
        String link = material.getLandingUrl(); // 落地界面
        if ( AdUtils.isUnsupportedAdType(interactionType) ) {
            return;
        }
        switch (interactionType) {
            case 2:
                openWebPage(ctx, link, autoDeepLink);
                break;

            case 3:
                handleDownload(ctx, link, autoDeepLink, ads);
                break;

            case 4:
                openDeepLink(ctx, deepLinkUrl);
                break;

            case 1:
            default:
                break;
        }

    }

    /**
     * 广告时的通用点击相应
     *
     * @param ctx
     * @param url
     * @param autoDeepLink
     */
    private static void handleDownload(Context ctx, String url, boolean autoDeepLink, Ads ads) {
        // The network check comes before the material is read, so with no connection a toast is
        // shown and neither the APK download nor the landing page starts. The two are independent:
        // an ad with a package name and a web landing URL can start both.
        if (CheckUtils.isNull(ctx) || CheckUtils.isNull(ads))
            return;

        if (!CheckUtils.isNetworkAvailable(ctx)) {
            ToastUtils.show(ctx, ctx.getString(R.string.sxg_ads_err_net));
            return;
        }

        Material material = ads.getMaterial();
        if (CheckUtils.isNull(material))
            return;


        String packageName = material.getPackageName();// 包名
        if (!CheckUtils.isBlank(packageName)) {
            DownloadHelper.downloadApk(ctx, ads);
        }

        // The landing page opens only when isWebUrl(url) is true, skipLanding is false and
        // isOpenLanding is true.
        if (isWebUrl(url)) {
            if (!Ads.skipLanding(ads)) {
                if (ads.isOpenLanding()) {
                    openWebPage(ctx, url, autoDeepLink);
                }
            }
        }
    }

    /**
     * 打开网页
     *
     * @param ctx
     * @param url
     * @param autoDeepLink
     */
    public static void openWebPage(Context ctx, String url, boolean autoDeepLink) {
        // Starts XmAdsWebSimpleActivity with the URL and deep-link flag under the keys its
        // initData reads. FLAG_ACTIVITY_NEW_TASK is required because ctx may be an application or
        // service context, which cannot start an activity without it.
        if (CheckUtils.isNull(ctx) || CheckUtils.isBlank(url)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(XmAdsWebSimpleActivity.URL_KEY, url);
        intent.putExtra(XmAdsWebSimpleActivity.AUTO_DEEP_LINK_KEY, autoDeepLink);
        intent.setClass(ctx, XmAdsWebSimpleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * 打开第三方应用
     *
     * @param ctx
     * @param url
     */
    public static void openDeepLink(Context ctx, String url) {
        if (CheckUtils.isNull(ctx) || CheckUtils.isEmpty(url)) {
            return;
        }
        // URLs for which isWebUrl is true are ignored here. Failures in startIntent, such as
        // no app able to handle the URI, are only logged.
        if (isWebUrl(url)) {
            return;
        }
        // This method is the non-throwing wrapper around startIntent.
        try {
            startIntent(ctx, url);
        } catch (Exception e) {
            LogUtils.d("url>>" + url + "\n" + "e>>" + e);
        }

    }

    /**
     * Throws for a null context, an empty url, or a url that isWebUrl accepts. Any failure to
     * start the activity is rethrown wrapped.
     */
    public static void startIntent(Context context, String url) throws Exception {
        if (CheckUtils.isNull(context) || CheckUtils.isEmpty(url)) {
            throw new Exception("ctx or url empty!!!");
        }

        if (isWebUrl(url)) {
            throw new Exception("url maybe start with" + AdsConstants.WEB_URL_PREFIX + "," + AdsConstants.SECURE_WEB_URL_PREFIX + "!!!");
        }

        try {
            // ACTION_VIEW lets the system choose the app registered for the URI's scheme. When no
            // such app exists, startActivity throws, and the catch below wraps that exception.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            throw new Exception(e);
        }

    }

    /**
     * Only the two prefixes from AdsConstants count, and a null or blank string is not a web URL.
     * openDeepLink, startIntent and the web activity all use this test to tell page loads from
     * deep links.
     */
    public static boolean isWebUrl(String url) {
        if (CheckUtils.isBlank(url))
            return false;

        if (StrUtils.startsWith(url, AdsConstants.WEB_URL_PREFIX) || StrUtils.startsWith(url, AdsConstants.SECURE_WEB_URL_PREFIX)) {
            return true;
        }

        return false;
    }
}
