/*
 * Stand-in for the maker's base library com.my.sxg.core_framework, which cannot be had:
 * only the members this SDK calls, written from its callers (see README, "Stand-ins").
 */
package com.my.sxg.core_framework.easypermission;

import android.app.Activity;
import android.content.Context;

import com.my.sxg.core_framework.utils.CheckUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PermissionHelper.with(ctx).request().permission(..).config(..).onGranted(..).rationale(..)
 * .onDenied(..).start(): each permission is checked with the platform; when all are granted,
 * onGranted hears of them. Otherwise the rationale (or, without one, the request itself) runs; its
 * executor asks an activity for the missing ones and ends in onGranted with all of them, or in
 * onDenied with those still missing. Asking needs an Activity; from another context nothing is
 * asked and the missing ones are denied. The answer is read right after asking, so a choice the
 * user makes in the system dialog counts from the next request.
 */
public final class PermissionHelper {
    private final Context context;

    private PermissionHelper(Context context) {
        this.context = context;
    }

    public static PermissionHelper with(Context context) {
        return new PermissionHelper(context);
    }

    public Request request() {
        return new Request(context);
    }

    public static final class Request {
        private final Context context;
        private final List<String> permissions = new ArrayList<String>();
        private RequestConfig config;
        private PermissionAction<List<String>> granted;
        private PermissionAction<List<String>> denied;
        private PermissionRationale<List<String>> rationale;

        private Request(Context context) {
            this.context = context;
        }

        public Request permission(String... names) {
            permissions.addAll(Arrays.asList(names));
            return this;
        }

        public Request config(RequestConfig config) {
            this.config = config;
            return this;
        }

        public Request onGranted(PermissionAction<List<String>> action) {
            this.granted = action;
            return this;
        }

        public Request onDenied(PermissionAction<List<String>> action) {
            this.denied = action;
            return this;
        }

        public Request rationale(PermissionRationale<List<String>> rationale) {
            this.rationale = rationale;
            return this;
        }

        public void start() {
            if (context == null) {
                return;
            }
            final List<String> missing = missing();
            if (missing.isEmpty()) {
                finish(missing);
                return;
            }
            RequestExecutor executor = new RequestExecutor() {
                @Override
                public void execute() {
                    if (context instanceof Activity) {
                        ((Activity) context).requestPermissions(missing.toArray(new String[0]),
                                config == null ? 0 : config.getRequestCode());
                    }
                    finish(missing());
                }
            };
            if (rationale != null) {
                rationale.showRationale(context, missing, executor);
            } else {
                executor.execute();
            }
        }

        private List<String> missing() {
            List<String> missing = new ArrayList<String>();
            for (String permission : permissions) {
                if (!CheckUtils.hasPermission(context, permission)) {
                    missing.add(permission);
                }
            }
            return missing;
        }

        private void finish(List<String> missing) {
            if (missing.isEmpty() && granted != null) {
                granted.onAction(new ArrayList<String>(permissions));
            } else if (!missing.isEmpty() && denied != null) {
                denied.onAction(missing);
            }
        }
    }
}
