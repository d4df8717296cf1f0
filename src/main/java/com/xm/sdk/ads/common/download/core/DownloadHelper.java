package com.xm.sdk.ads.common.download.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.business.AdUtils;
import com.xm.sdk.ads.business.download.DownloadListenerRegistry;
import com.xm.sdk.ads.business.request.AdRequester;
import com.xm.sdk.ads.common.bean.Ads;
import com.xm.sdk.ads.common.bean.Material;
import com.xm.sdk.ads.common.download.system.SystemFileDownloadConfig;
import com.xm.sdk.ads.common.util.AdKeys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches files into AdUtils.getDownloadDirPath. The progress of an ad's download goes, on the main
 * thread, to the listener DownloadListenerRegistry holds under the ad's key.
 */
public final class DownloadHelper {
    /**
     * Every listener call except onIdle is posted here, so it runs on the main thread whatever
     * thread OkHttp calls back on.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private DownloadHelper() {
    }

    /**
     * The ad's app, saved as its package name + ".apk"; an app fetched before is not fetched again.
     */
    public static void downloadApk(Context context, Ads ads) {
        // A null ad, or one without material, returns without any listener call. A bad url, by
        // contrast, is reported as a failure.
        Material material = CheckUtils.isNull(ads) ? null : ads.getMaterial();
        if (CheckUtils.isNull(material)) {
            return;
        }
        // Named after the package, e.g. com.example.notes.apk. With overwrite false, a second
        // click on an app already fetched reports finished at once.
        download(context, SystemFileDownloadConfig.create(material.getDownloadUrl(), material.getPackageName() + ".apk")
                .forAd(AdKeys.getAdKey(ads), material.getTitle()), false);
    }

    /**
     * Fetches the file into a ".part" file, renamed when complete; with overwrite false a file of
     * that name already there is reported finished at once.
     */
    public static void download(Context context, final SystemFileDownloadConfig config, boolean overwrite) {
        final String key = config.getAdKey();
        final String appName = config.getAppName();
        final DownloadListenerRegistry registry = DownloadListenerRegistry.getInstance();
        // HttpUrl.parse gives null for anything but an http or https address. That, or a missing
        // download dir, is reported as a failure of 0 of 0 bytes.
        HttpUrl url = CheckUtils.isNull(config.getUrl()) ? null : HttpUrl.parse(config.getUrl());
        String dir = AdUtils.getDownloadDirPath(context);
        if (CheckUtils.isNull(url) || CheckUtils.isNull(dir)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    registry.notifyDownloadFailed(key, 0, 0, config.getFileName(), appName);
                }
            });
            return;
        }
        // A blank name takes the url's last path segment, e.g. ".../files/demo-app.apk" gives
        // "demo-app.apk".
        final String name = CheckUtils.isBlank(config.getFileName())
                ? url.pathSegments().get(url.pathSegments().size() - 1) : config.getFileName();
        final File target = new File(dir, name);
        // The check is by name only; the existing file's length is reported as its size.
        if (!overwrite && target.isFile()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    registry.notifyDownloadFinished(key, target.length(), name, appName);
                }
            });
            return;
        }
        // Called directly, not posted, and before the request is queued, so it comes ahead of
        // every posted event.
        registry.notifyIdle(key);
        AdRequester.getInstance().getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(0, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // -1 when there is no body or the server sends no length; listeners get it as is.
                final long total = CheckUtils.isNull(response.body()) ? -1 : response.body().contentLength();
                long done = 0;
                // Bytes go to name + ".part", so a half-written file never carries the name the
                // overwrite check looks for.
                File part = new File(target.getPath() + ".part");
                try {
                    // An HTTP error status is a failure with 0 bytes done and the server's length
                    // as total.
                    if (!response.isSuccessful() || CheckUtils.isNull(response.body())) {
                        failed(0, total);
                        return;
                    }
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[64 * 1024];
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                            done += read;
                            // One post per buffer read, each with its own copy of the count, since
                            // done keeps growing.
                            final long progress = done;
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    registry.notifyDownloadActive(key, progress, total, name, appName);
                                }
                            });
                        }
                    } finally {
                        out.close();
                    }
                    // A failed rename goes through the catch: the part file is deleted and the
                    // bytes read are reported.
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot rename " + part);
                    }
                    final long size = done;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            registry.notifyDownloadFinished(key, size, name, appName);
                        }
                    });
                } catch (IOException e) {
                    // A failed read, write or rename leaves no .part behind; failed gets the bytes
                    // read so far.
                    part.delete();
                    failed(done, total);
                } finally {
                    // Closes the response on every path, including the early unsuccessful return.
                    response.close();
                }
            }

            // Network errors and I/O errors both report through here, on the main thread.
            private void failed(final long done, final long total) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        registry.notifyDownloadFailed(key, done, total, name, appName);
                    }
                });
            }
        });
    }
}
