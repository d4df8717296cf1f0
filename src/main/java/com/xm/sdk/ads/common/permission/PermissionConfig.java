package com.xm.sdk.ads.common.permission;

import com.my.sxg.core_framework.easypermission.RequestConfig;

/**
 * Settings of the SDK's permission request.
 */
public class PermissionConfig implements RequestConfig {
    /**
     * The code of the SDK's permission request in the app's activity.
     */
    public static final int REQUEST_CODE = 0x5A;

    /**
     * One code for every permission request of the SDK, so its results are matched by it.
     */
    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
