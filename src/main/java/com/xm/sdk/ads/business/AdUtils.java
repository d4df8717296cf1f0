/*
 * Static checks and helpers for ads. They decide whether an ad can be used, shown or rendered, ask
 * for runtime permissions, build the download folder path and turn picture urls into WSImage
 * objects. isAdUnsupported tests ad type, template type and material. isAdUnusable,
 * isAdNotReadyToShow and isAdUnrenderable each call it, and the first two add their own material
 * checks. Permission requests only run once SdkManager reports itself initialized, and every
 * finished request, granted or denied, is reported back to SdkManager.
 */
package com.xm.sdk.ads.business;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.my.sxg.core_framework.app.AppInfo;
import com.my.sxg.core_framework.easypermission.PermissionAction;
import com.my.sxg.core_framework.easypermission.PermissionHelper;
import com.my.sxg.core_framework.easypermission.PermissionRationale;
import com.my.sxg.core_framework.easypermission.RequestExecutor;
import com.my.sxg.core_framework.utils.EmptyUtils;
import com.my.sxg.core_framework.utils.lang.StringHelper;
import com.xm.sdk.ads.common.base.SdkManager;
import com.xm.sdk.ads.common.bean.Ads;
import com.xm.sdk.ads.common.bean.AdsExtra;
import com.xm.sdk.ads.common.bean.Material;
import com.xm.sdk.ads.common.bean.Pic;
import com.xm.sdk.ads.common.permission.PermissionConfig;
import com.xm.sdk.ads.open.api._native.WSImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers shared by the ad loaders and renderers.
 */
public class AdUtils {
    /**
     * request permission
     */
    public static void requestPermissions(final Context context) {
        // A null context ends the call without asking for anything.
        if (EmptyUtils.isEmpty(context)) {
            return;
        }
        // Before SdkManager reports initialization nothing is requested and onPermissionsResult is
        // never called, so an early call has no effect.
        if (!SdkManager.getInstance().isInitialized()) {
            return;
        }
        // Storage read and write, phone state and fine location are requested together in one
        // prompt, configured by PermissionConfig.
        PermissionHelper.with(context).request().permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION).config(new PermissionConfig()).onGranted(new PermissionAction<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // Granted and denied both end in the same argument-free onPermissionsResult call,
                // so SdkManager learns that the request finished but not which permissions were
                // given.
                SdkManager.getInstance().onPermissionsResult();
            }
        }).rationale(new PermissionRationale<List<String>>() {
            @Override
            public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                // No rationale is displayed; the executor is run at once so the request carries
                // on, and a null executor is skipped.
                if (!EmptyUtils.isEmpty(executor)) {
                    executor.execute();
                }
            }
        }).onDenied(new PermissionAction<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                SdkManager.getInstance().onPermissionsResult();
            }
        }).start();
    }

    /**
     * true when the ad is missing or cannot be used
     */
    public static boolean isAdUnusable(Ads ad) {
        // A null ad counts as unusable before any other check runs.
        if (EmptyUtils.isEmpty(ad)) {
            return true;
        }
        // Evaluated left to right and short-circuited: the type, template and material checks of
        // isAdUnsupported come first, then Material.isUnusable, then AdsExtra.isUnusable.
        return isAdUnsupported(ad) || Material.isUnusable(ad) || AdsExtra.isUnusable(ad);
    }

    /**
     * true when the ad type, the template type or the material is not supported
     */
    public static boolean isAdUnsupported(Ads ad) {
        if (EmptyUtils.isEmpty(ad)) {
            return true;
        }
        // Only ad types 1 to 4 pass, so an ad of type 5 returns true here without its template
        // being looked at.
        int adType = ad.getAdType();
        if (isUnsupportedAdType(adType)) {
            return true;
        }
        int templateType = ad.getTemplateType();
        if (isUnsupportedTemplateType(templateType)) {
            return true;
        }

        // Material.isInvalid runs last, so an ad with a supported type and template can still be
        // unsupported because of its material.
        if (isMaterialInvalid(ad)) {
            return true;
        }

        return false;
    }

    /**
     * material check of the ad
     */
    public static boolean isMaterialInvalid(Ads ad) {
        return Material.isInvalid(ad);
    }

    /**
     * true when the ad is missing or not ready to show
     */
    public static boolean isAdNotReadyToShow(Ads ad) {
        if (EmptyUtils.isEmpty(ad)) {
            return true;
        }
        // Adds Material.isNotReady to the support checks; unlike isAdUnusable it does not consult
        // Material.isUnusable or AdsExtra.
        return isAdUnsupported(ad) || Material.isNotReady(ad);
    }

    /**
     * true when the ad is missing or cannot be rendered
     */
    public static boolean isAdUnrenderable(Ads ad) {
        if (EmptyUtils.isEmpty(ad)) {
            return true;
        }
        // Rendering depends only on the type, template and material checks of isAdUnsupported.
        return isAdUnsupported(ad);
    }

    /**
     * starts a timeout for the given tag
     */
    public static void scheduleTimeout(Object tag, long timeout, SdkManager.TimeoutCallback callback) {
        // Passes the tag, duration and callback straight to SdkManager without checking them.
        SdkManager.getInstance().scheduleTimeout(tag, timeout, callback);
    }


    /**
     * Builds the public Downloads directory path followed by the folder name from AppInfo, and
     * creates that directory if it does not exist. Returns null when the public Downloads
     * directory is null. Otherwise the path is returned whether or not the directory could be
     * created, because the result of mkdirs is ignored and any exception there is caught.
     */
    public static String getDownloadDirPath(Context context) {
        String downloadDirPath = null;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!EmptyUtils.isEmpty(dir)) {
            downloadDirPath = dir.getPath();
            // A separator is added only when the path lacks one, so the folder name is always
            // joined by exactly one separator.
            if (!StringHelper.endsWith(downloadDirPath, File.separator)) {
                downloadDirPath = downloadDirPath + File.separator;
            }
            downloadDirPath = downloadDirPath + AppInfo.getInstance().getFolderName(context);
            try {
                if (!EmptyUtils.isEmptyText(downloadDirPath)) {
                    dir = new File(downloadDirPath);
                    if (!EmptyUtils.isEmpty(dir) && !dir.exists()) {
                        dir.mkdirs();
                    }
                }
            } catch (Exception e) {

            }
        }
        return downloadDirPath;
    }

    /**
     * Create WSImage
     */
    public static WSImage createWSImage(String url) {
        // A null or empty url yields null instead of an image.
        if (EmptyUtils.isEmptyText(url)) {
            return null;
        }

        return new WSImage(url);
    }


    /**
     * creates images from the urls of the pics
     */
    public static List<WSImage> toWSImages(ArrayList<Pic> pics) {
        // The result is never null: a null or empty input gives an empty list.
        List<WSImage> wsImages = new ArrayList<WSImage>();
        if (EmptyUtils.isEmpty(pics)) {
            return wsImages;
        }
        // Keeps the order of pics but skips null pics and pics whose url is empty, since
        // createWSImage returns null for those.
        for (Pic pic : pics) {
            if (EmptyUtils.isEmpty(pic)) {
                continue;
            }

            WSImage wsImage = createWSImage(pic.getUrl());
            if (EmptyUtils.isEmpty(wsImage)) {
                continue;
            }
            wsImages.add(wsImage);
        }
        return wsImages;
    }

    /**
     * Is it an unsupported ad type
     */
    public static boolean isUnsupportedAdType(int type) {
        // Types 1 to 4 are supported; any other value, including 0 and negatives, counts as
        // unsupported.
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                return false;
            default:
                return true;
        }
    }

    /**
     * Is it unsupported template type
     */
    public static boolean isUnsupportedTemplateType(int type) {
        // Template types 1 to 6 are supported whatever the order of the cases; for example 6
        // returns false and 7 returns true.
        switch (type) {
            case 1:
            case 4:
            case 3:
            case 5:
            case 2:
            case 6:
                return false;
            default:
                return true;
        }
    }
}
