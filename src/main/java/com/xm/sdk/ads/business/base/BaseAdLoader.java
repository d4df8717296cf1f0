/*
 * Shared loading pipeline for ad loaders. It validates the slot, requests ads over the network,
 * drops those the subclass's isInvalidAd rejects, asks createAd for one entry per ad key and hands
 * the list to a LoadCallback. Four maps link the pieces: key to Ads, key to token, token to key
 * and token to entry, so an entry can find its ad data by token. The maps are filled on each
 * successful load and nothing in this class removes from them, so indexes from earlier loads stay
 * reachable. Subclasses must set adSlot before loadAds, or the load fails with -1001001.
 */
package com.xm.sdk.ads.business.base;

import android.content.Context;

import com.my.sxg.core_framework.common.net.callback.NetCallback;
import com.my.sxg.core_framework.utils.EmptyUtils;
import com.my.sxg.core_framework.utils.lang.NumberHelper;
import com.my.sxg.core_framework.utils.lang.StringHelper;
import com.xm.sdk.ads.business.request.AdRequester;
import com.xm.sdk.ads.business.statics.AdsStatisticsHelp;
import com.xm.sdk.ads.common.base.SdkConfig;
import com.xm.sdk.ads.common.base.SdkManager;
import com.xm.sdk.ads.common.bean.Ads;
import com.xm.sdk.ads.common.util.AdKeys;
import com.xm.sdk.ads.open.api.IAdListener;
import com.xm.sdk.ads.open.api._native.AdSlot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;

public abstract class BaseAdLoader<T extends IAdListener, Q extends AdEntry, Y> extends AdListenerDispatcher<T, Q, Y> {
    protected AdSlot adSlot;
    /**
     * Upper bound on adSlot.getAdCount(); only counts from 1 to 6 pass validation.
     */
    private final static int MAX_AD_COUNT = 6;
    /**
     * Entry token to ad key, filled by indexEntries and read by getAdByToken.
     */
    private ConcurrentHashMap<String, String> keyByToken = new ConcurrentHashMap<String, String>();
    /**
     * Ad key to entry token, written by indexEntries.
     */
    private ConcurrentHashMap<String, String> tokenByKey = new ConcurrentHashMap<String, String>();
    /**
     * Ad key to the Ads object from the response, filled by indexAds before createAd runs.
     */
    private ConcurrentHashMap<String, Ads> adsByKey = new ConcurrentHashMap<String, Ads>();
    /**
     * Entry token to the entry built by createAd.
     */
    private ConcurrentHashMap<String, AdEntry> entriesByToken = new ConcurrentHashMap<String, AdEntry>();

    protected void setAdSlot(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    /**
     * Returns the map, creating it first if the field is null; the other three accessors behave
     * the same way.
     */
    private ConcurrentHashMap<String, String> tokenByKey() {

        if (tokenByKey == null) {
            tokenByKey = new ConcurrentHashMap<String, String>();
        }
        return tokenByKey;
    }

    private ConcurrentHashMap<String, String> keyByToken() {

        if (keyByToken == null) {
            keyByToken = new ConcurrentHashMap<String, String>();
        }
        return keyByToken;
    }


    private ConcurrentHashMap<String, Ads> adsByKey() {

        if (adsByKey == null) {
            adsByKey = new ConcurrentHashMap<String, Ads>();
        }
        return adsByKey;
    }


    private ConcurrentHashMap<String, AdEntry> entryByToken() {

        if (entriesByToken == null) {
            entriesByToken = new ConcurrentHashMap<String, AdEntry>();
        }
        return entriesByToken;
    }

    /**
     * requests the ads of the current slot and builds entries for the usable ones
     */
    protected void onLoad(Object tag, final Context context, final LoadCallback<CopyOnWriteArrayList<Q>> callback) {
        // Failures here go to callback; a null adSlot fails with -1001001 before any request is
        // made.
        if (!validateSlotForCallback(adSlot, callback)) {
            return;
        }
        // Count, width and height are sent as strings, getCacheDuration supplies the cache
        // duration, and getSupportedTypes is passed last.
        AdRequester.getInstance().requestAds(tag, getCacheDuration(), adSlot.getPosId(), "" + adSlot.getAdCount(), "" + adSlot.getImgAcceptedWidth(), "" + adSlot.getImgAcceptedHeight(), new NetCallback<String, CopyOnWriteArrayList<Ads>>() {
            @Override
            public void onSuccess(CopyOnWriteArrayList<Ads> ads, String message, Response response) {
                // Three codes separate the failures: -1003003 when the response holds no ads,
                // -1003002 when isInvalidAd dropped every ad, and -1003004 when no keys or no
                // entries remain.
                if (EmptyUtils.isEmpty(ads)) {
                    dispatchError(callback, -1003003);
                    return;
                }
                // Filters in place, so only ads that passed isInvalidAd are indexed next.
                removeInvalidAds(ads);
                if (EmptyUtils.isEmpty(ads)) {
                    dispatchError(callback, -1003002);
                    return;
                }
                // Indexing happens before entries are built, so getAdByKey already answers for
                // every key that createAd receives.
                indexAds(ads);
                ArrayList<String> keys = extractKeys(ads);
                if (EmptyUtils.isEmpty(keys)) {
                    dispatchError(callback, -1003004);
                    return;
                }
                // LinkedHashMap keeps the response order. A repeated key keeps its first
                // position but holds the later entry.
                LinkedHashMap<String, Q> entries = new LinkedHashMap();
                //ads can supported
                for (String key : keys) {
                    if (EmptyUtils.isEmpty(key)) {
                        continue;
                    }
                    // A key for which createAd returns null is skipped instead of failing the
                    // load.
                    Q ad = createAd(context, key);
                    if (EmptyUtils.isEmpty(ad)) {
                        continue;
                    }
                    entries.put(key, ad);
                }
                if (EmptyUtils.isEmpty(entries)) {
                    dispatchError(callback, -1003004);
                    return;
                }
                // Entries are indexed before exposure is reported, because reportExposure finds
                // each ad through its entry token.
                indexEntries(entries);
                CopyOnWriteArrayList<Q> entryList = toList(entries);
                //exposure report
                reportExposure(entryList);
                dispatchSuccess(callback, entryList);
            }

            @Override
            public void onFailure(String code, String message, Response response, Exception e) {
                // The code string is converted with NumberHelper.toInt and then clamped by
                // dispatchErrorMessage along with the message.
                dispatchErrorMessage(callback, NumberHelper.toInt(code), message);
            }

        }, getSupportedTypes());
    }

    /**
     * get the net cache time
     */
    protected long getCacheDuration() {
        // Subclasses may override this; the default is SdkConfig.CACHE_DURATION.
        return SdkConfig.CACHE_DURATION;
    }

    /**
     * exposure report
     */
    private void reportExposure(CopyOnWriteArrayList<Q> list) {
        if (EmptyUtils.isEmpty(list)) {
            return;
        }
        // Each entry is reported once, with 0 as the second argument, at load time rather than
        // when a view is shown. The ad is found through token, then key, then ad.
        for (Q ad : list) {
            if (EmptyUtils.isEmpty(ad)) {
                continue;
            }
            //single exposure report
            AdsStatisticsHelp.report(getAdByToken(tokenOfEntry(ad)), 0);
        }
    }

    /**
     * load the ad
     */
    protected void loadAds(Context context, LoadCallback<CopyOnWriteArrayList<Q>> callback) {
        // Loads with a null tag; the slot comes from the adSlot field.
        onLoad(null, context, callback);
    }

    /**
     * the ad indexed for the given entry token
     */
    public Ads getAdByToken(String token) {
        // Takes two lookups, token to key through keyByToken and then key to ad, so a token that
        // was never indexed gives null.
        if (EmptyUtils.isEmptyText(token)) {
            return null;
        }
        return getAdByKey(keyByToken().get(token));
    }

    /**
     * collects the entries of the map into a list
     */

    private CopyOnWriteArrayList<Q> toList(LinkedHashMap<String, Q> res) {
        CopyOnWriteArrayList<Q> list = new CopyOnWriteArrayList<Q>();
        if (EmptyUtils.isEmpty(res)) {
            return list;
        }
        // Walks in insertion order, so the list follows the response order of the keys; entries
        // with an empty key or value are left out.
        for (Map.Entry<String, Q> entry : res.entrySet()) {
            if (EmptyUtils.isEmpty(entry) || EmptyUtils.isEmptyText(entry.getKey())
                    || EmptyUtils.isEmpty(entry.getValue())) {
                continue;
            }
            list.add(entry.getValue());
        }
        return list;
    }

    /**
     * delete unsatisfactory ads
     */
    private void removeInvalidAds(CopyOnWriteArrayList<Ads> ads) {
        if (EmptyUtils.isEmpty(ads)) {
            return;
        }
        // Stepping i back after a removal re-examines the element that shifted into slot i. With
        // [a, b, c] and b invalid, b is removed at i = 1, c moves to index 1, i drops to 0, and
        // the loop's increment brings it back to 1 for c.
        for (int i = 0; i < ads.size(); i++) {
            if (isInvalidAd(ads.get(i))) {
                ads.remove(i);
                i--;
            }
        }
    }

    /**
     * returns true for ads that have to be dropped
     */
    protected abstract boolean isInvalidAd(Ads ad);

    /**
     * Builds the entry for one ad key; returning null skips that ad.
     */
    protected abstract Q createAd(Context context, String adKey);

    /**
     * Ad types sent along with each request.
     */
    protected abstract int[] getSupportedTypes();

    /**
     * extracts the key of each ad
     */
    private ArrayList<String> extractKeys(CopyOnWriteArrayList<Ads> ads) {
        ArrayList<String> keys = new ArrayList<String>();
        if (EmptyUtils.isEmpty(ads)) {
            return keys;
        }
        for (Ads ad : ads) {
            if (EmptyUtils.isEmpty(ad)) {
                continue;
            }
            // Ads whose key is empty are left out here, so they get no entry even though indexAds
            // has stored them.
            String adKey = keyOfAd(ad);
            if (EmptyUtils.isEmptyText(adKey)) {
                continue;
            }
            keys.add(adKey);
        }
        return keys;
    }

    private String keyOfAd(Ads ad) {
        return AdKeys.getAdKey(ad);
    }

    private String tokenOfEntry(Q ad) {
        return AdKeys.getEntryKey(ad);
    }

    /**
     * index the ads
     */
    private void indexAds(CopyOnWriteArrayList<Ads> ads) {
        if (EmptyUtils.isEmpty(ads)) {
            return;
        }
        for (Ads ad : ads) {
            String key = keyOfAd(ad);
            // The string concatenation turns a null key into the text "null", so the put never
            // receives a null key, which ConcurrentHashMap rejects.
            adsByKey().put("" + key, ad);
        }
    }

    /**
     * index the entrys
     */
    private void indexEntries(LinkedHashMap<String, Q> entries) {
        if (EmptyUtils.isEmpty(entries)) {
            return;
        }
        for (Map.Entry<String, Q> entry : entries.entrySet()) {
            if (EmptyUtils.isEmpty(entry)
                    || EmptyUtils.isEmptyText(entry.getKey())
                    || EmptyUtils.isEmpty(entry.getValue())) {
                continue;
            }
            Q ad = entry.getValue();
            String key = entry.getKey();
            // The token comes from the entry through AdKeys and is linked three ways: key to
            // token, token to entry, and token back to key.
            String token = tokenOfEntry(ad);
            tokenByKey().put(key, token);
            entryByToken().put(token, ad);
            keyByToken().put(token, key);
        }
    }

    /**
     * check the params
     */
    protected boolean canLoad(Context context, AdSlot adSlot, T listener) {
        // A null context is reported as -1001004 before the slot checks run.
        if (EmptyUtils.isEmpty(context)) {
            notifyError(listener, -1001004);
            return false;
        }
        if (!validateSlot(adSlot, listener)) {
            return false;
        }
        return true;
    }

    /**
     * slot verification
     */
    protected boolean validateSlotForCallback(AdSlot adSlot, LoadCallback callback) {
        // Checks run in a fixed order and the first failure decides the code: -1001000 when the
        // SDK is not initialized, -1001001 for no slot, -1001002 for an empty position id, and
        // -1001003 for a count outside 1 to 6. For example, a count of 7 yields -1001003.
        if (!SdkManager.getInstance().isInitialized()) {
            dispatchError(callback, -1001000);
            return false;
        }
        if (EmptyUtils.isEmpty(adSlot)) {
            dispatchError(callback, -1001001);
            return false;
        }
        if (EmptyUtils.isEmpty(adSlot.getPosId())) {
            dispatchError(callback, -1001002);
            return false;
        }
        if (adSlot.getAdCount() <= 0 || adSlot.getAdCount() > MAX_AD_COUNT) {
            dispatchError(callback, -1001003);
            return false;
        }
        return true;
    }

    /**
     * slot verification
     */
    protected boolean validateSlot(AdSlot adSlot, T listener) {
        // Same checks and codes as validateSlotForCallback, reported to the public listener
        // instead of a LoadCallback.
        if (!SdkManager.getInstance().isInitialized()) {
            notifyError(listener, -1001000);
            return false;
        }
        if (EmptyUtils.isEmpty(adSlot)) {
            notifyError(listener, -1001001);
            return false;
        }
        if (EmptyUtils.isEmpty(adSlot.getPosId())) {
            notifyError(listener, -1001002);
            return false;
        }
        if (adSlot.getAdCount() <= 0 || adSlot.getAdCount() > MAX_AD_COUNT) {
            notifyError(listener, -1001003);
            return false;
        }
        return true;
    }

    public Ads getAdByKey(String key) {
        if (EmptyUtils.isEmpty(key)) {
            return null;
        }
        if (EmptyUtils.isEmpty(adsByKey())) {
            return null;
        }
        return adsByKey().get(key);
    }

    public AdEntry getEntryByToken(String token) {
        if (EmptyUtils.isEmpty(token)) {
            return null;
        }
        if (EmptyUtils.isEmpty(entryByToken())) {
            return null;
        }
        return entryByToken().get(token);
    }

    /**
     * Returns false only when the ad and the entry are both indexed and lead to the same ad key.
     * The entry's token is resolved to an ad through keyByToken and adsByKey, and that ad's key is
     * compared with the given ad's key. Any missing piece along the way counts as not the same.
     */
    public boolean isNotSameAd(Ads ad, AdEntry entry) {
        if (EmptyUtils.isEmpty(ad) || EmptyUtils.isEmpty(entry)) {
            return true;
        }
        String key = keyOfAd(ad);
        String token = tokenOfEntry((Q) entry);
        if (EmptyUtils.isEmpty(getAdByKey(key)) || EmptyUtils.isEmpty(getEntryByToken(tokenOfEntry((Q) entry)))
                || EmptyUtils.isEmpty(getAdByToken(token))
        ) {
            return true;
        }
        return !StringHelper.isEqual(keyOfAd(ad), keyOfAd(getAdByToken(tokenOfEntry((Q) entry))));
    }
}
