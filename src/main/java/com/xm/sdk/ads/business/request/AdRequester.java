package com.xm.sdk.ads.business.request;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.my.sxg.core_framework.common.net.callback.NetCallback;
import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.common.base.SdkConfig;
import com.xm.sdk.ads.common.bean.Ads;
import com.xm.sdk.ads.common.utils.PrefsUtils;
import com.xm.sdk.ads.global.WSSdkAds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET requests to the ad server at SdkConfig's address. The server answers {"code":0,...}, or
 * {"code":-100xxxx,"msg":".."} for a failure; answers come on the main thread.
 */
public final class AdRequester {
    /**
     * Each name is added to "com_xm_sdk_ads_location_position_" to form the key PermanentServices
     * writes, and the value is sent under that name.
     */
    private static final String[] LOCATION_PARAMS = {"lat", "lng", "province", "city"};

    private static volatile AdRequester instance;
    /**
     * One client for all calls, so cancel(tag) finds every call in its dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Every callback is posted here, so listeners always run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * url -> {SystemClock.elapsedRealtime() of the answer, its body}
     */
    private final ConcurrentHashMap<String, Object[]> cache = new ConcurrentHashMap<String, Object[]>();

    private AdRequester() {
    }

    /**
     * Double-checked locking on the volatile instance.
     */
    public static AdRequester getInstance() {
        if (instance == null) {
            synchronized (AdRequester.class) {
                if (instance == null) {
                    instance = new AdRequester();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Asks for count ads of the slot posId whose template type is one of types (all when null),
     * sending the location PermanentServices saved. The call carries tag, for cancel(tag).
     */
    public void requestAds(Object tag, long cacheDuration, String posId, String count, String width, String height,
                           final NetCallback<String, CopyOnWriteArrayList<Ads>> callback, int[] types) {
        HttpUrl.Builder url = serverUrl("ads");
        if (CheckUtils.isNull(url)) {
            // Reported through fail(), so even this error reaches the callback on the main thread.
            fail(callback, "-1001000", "no ad server", null, null);
            return;
        }
        url.addQueryParameter("posId", posId).addQueryParameter("count", count)
                .addQueryParameter("width", width).addQueryParameter("height", height);
        if (!CheckUtils.isNull(types)) {
            StringBuilder list = new StringBuilder();
            // For example, {5} gives "5" and {1, 3} gives "1,3".
            for (int type : types) {
                list.append(list.length() == 0 ? "" : ",").append(type);
            }
            url.addQueryParameter("types", list.toString());
        }
        Application context = WSSdkAds.getInstance().getContext();
        for (String name : LOCATION_PARAMS) {
            // Only non-empty values are sent, so none are sent before the SDK is started or before
            // the service has saved a location.
            String value = CheckUtils.isNull(context) ? "" : PrefsUtils.getString(context, "com_xm_sdk_ads_location_position_" + name);
            if (!CheckUtils.isEmpty(value)) {
                url.addQueryParameter(name, value);
            }
        }
        get(tag, cacheDuration, url.build(), new NetCallback<String, JSONObject>() {
            @Override
            public void onSuccess(JSONObject answer, String message, Response response) {
                CopyOnWriteArrayList<Ads> ads = new CopyOnWriteArrayList<Ads>();
                JSONArray list = answer.optJSONArray("ads");
                // A missing "ads" array gives an empty list, and entries that Ads.fromJson turns
                // into null are dropped.
                for (int i = 0; !CheckUtils.isNull(list) && i < list.length(); i++) {
                    Ads ad = Ads.fromJson(list.optJSONObject(i));
                    if (!CheckUtils.isNull(ad)) {
                        ads.add(ad);
                    }
                }
                // Unlike get(), this path calls callback without a null check, so callback must
                // not be null.
                callback.onSuccess(ads, message, response);
            }

            @Override
            public void onFailure(String code, String message, Response response, Exception e) {
                callback.onFailure(code, message, response, e);
            }
        });
    }

    /**
     * The server's address with the path and the app id, or null before the SDK is started.
     */
    public HttpUrl.Builder serverUrl(String path) {
        String server = SdkConfig.getServerUrl();
        HttpUrl base = CheckUtils.isBlank(server) ? null : HttpUrl.parse(server);
        if (CheckUtils.isNull(base)) {
            return null;
        }
        // addPathSegments splits on '/', so "a/b" adds two segments. Every url carries appId, so
        // it is part of each cache key.
        return base.newBuilder().addPathSegments(path).addQueryParameter("appId", WSSdkAds.getInstance().getAppId());
    }

    /**
     * An answer with code 0 is reused for the same url within cacheDuration ms. A cancelled call
     * answers nothing; callback may be null.
     */
    public void get(Object tag, final long cacheDuration, HttpUrl url, final NetCallback<String, JSONObject> callback) {
        // The key is the full url including its query, so a different count, location or appId is
        // a separate cache entry.
        final String key = url.toString();
        Object[] cached = cache.get(key);
        // On a hit, answer() gets 0 as the duration, so the timestamp is not renewed. For example,
        // an answer cached at 10000 with cacheDuration 60000 is reused only while the clock is
        // below 70000. Cache hits pass a null Response.
        if (cacheDuration > 0 && !CheckUtils.isNull(cached) && SystemClock.elapsedRealtime() - (Long) cached[0] < cacheDuration) {
            answer(key, 0, (String) cached[1], null, callback);
            return;
        }
        client.newCall(new Request.Builder().url(url).tag(tag).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call reports nothing, not even its failure.
                if (!call.isCanceled()) {
                    fail(callback, "-1000000", String.valueOf(e.getMessage()), null, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // The body is read before the status is checked, and the response is closed
                    // either way; the code and message can still be read after close.
                    body = CheckUtils.isNull(response.body()) ? "" : response.body().string();
                } catch (IOException e) {
                    // A failure while reading the body is reported like a network failure, and is
                    // likewise dropped when the call was cancelled.
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    // The code is the HTTP status as a string, for example "500".
                    fail(callback, "" + response.code(), response.message(), response, null);
                    return;
                }
                answer(key, cacheDuration, body, response, callback);
            }
        });
    }

    private void answer(String key, long cacheDuration, final String body, final Response response,
                        final NetCallback<String, JSONObject> callback) {
        final JSONObject answer;
        try {
            // Parsing and the code check run on the calling thread, which is OkHttp's thread or,
            // on a cache hit, the caller's own thread; only the callback moves to the main thread.
            answer = new JSONObject(body);
        } catch (JSONException e) {
            fail(callback, "-1000000", "bad answer", response, e);
            return;
        }
        final String message = answer.optString("msg");
        // A missing "code" field counts as a failure with -1000000.
        int code = answer.optInt("code", -1000000);
        if (code != 0) {
            fail(callback, "" + code, message, response, null);
            return;
        }
        if (cacheDuration > 0) {
            // Only answers with code 0 are cached, and only when cacheDuration is positive.
            cache.put(key, new Object[]{SystemClock.elapsedRealtime(), body});
        }
        if (!CheckUtils.isNull(callback)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(answer, message, response);
                }
            });
        }
    }

    private void fail(final NetCallback<String, ?> callback, final String code, final String message,
                      final Response response, final Exception e) {
        if (!CheckUtils.isNull(callback)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(code, message, response, e);
                }
            });
        }
    }

    /**
     * Cancels the calls made with tag; they answer nothing.
     */
    public void cancel(Object tag) {
        // A null tag cancels nothing, so calls made with a null tag can never be cancelled.
        if (CheckUtils.isNull(tag)) {
            return;
        }
        // Both queued and running calls are checked; a cancelled call then reports nothing through
        // get().
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
