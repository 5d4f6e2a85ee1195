/*
 * Wraps the Toutiao SDK behind one lazily created singleton that holds a TTAdManager. initSDK must
 * run before loadAd, because loadAd calls the manager directly; isInit lets callers check first.
 * loadAd passes the slot's code id and ad count to the SDK and sends the result to the listener
 * chosen by its sub-interface. The show methods cast the stored ad object back to the SDK's splash
 * or banner type.
 */
package com.valretix.platform.toutiao;

import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.valretix.common.utils.LogUtil;

import java.util.List;

/**
 * The one entry to the Toutiao SDK for all of the SDK's Toutiao platforms.
 */
public class ToutiaoPlugin {

    private static final String TAG = "ValretixAds_" + ToutiaoPlugin.class.getSimpleName();

    private static ToutiaoPlugin sInstance;

    private TTAdManager mAdManager;

    /**
     * Synchronized so that two first calls on different threads still end up with one shared
     * instance.
     */
    public static synchronized ToutiaoPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new ToutiaoPlugin();
        }
        return sInstance;
    }

    public boolean isInit() {
        // True once initSDK has run; nothing here resets it.
        return mAdManager != null;
    }

    public void initSDK(Context context, String appKey, String appName) {
        LogUtil.i(TAG, "init Toutiao SDK : appKey=" + appKey + ", appName=" + appName);
        // Every call builds a new manager, so a second initSDK replaces the first.
        mAdManager = new TTAdManager(context, appKey, appName);
    }

    /**
     * adType 1: banner, 2: splash, 3: feed. The listener is the matching AdLoadListener.
     */
    public void loadAd(Context context, int adType, AdSlotBuilder adSlotBuilder, final AdLoadListener listener) {
        // If initSDK has not run, mAdManager is null and this throws a NullPointerException.
        mAdManager.loadAd(adType, adSlotBuilder.mCodeId, adSlotBuilder.mAdCount, new TTAdManager.LoadListener() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onLoad(List<Object> ads) {
                // Feed listeners get the whole list. Splash and banner listeners get only
                // ads.get(0), which throws if the list is empty. A listener of none of these kinds
                // gets no success call.
                if (listener instanceof AdLoadListener.FeedAdLoadListener) {
                    ((AdLoadListener.FeedAdLoadListener) listener).onFeedAdLoad(ads);
                } else if (listener instanceof AdLoadListener.SplashAdLoadListener) {
                    ((AdLoadListener.SplashAdLoadListener) listener).onSplashAdLoad(ads.get(0));
                } else if (listener instanceof AdLoadListener.BannerAdLoadListener) {
                    ((AdLoadListener.BannerAdLoadListener) listener).onBannerAdLoad(ads.get(0));
                }
            }
        });
    }

    /**
     * ad must be the TTSplashAd a splash load returned, or the cast throws a ClassCastException.
     */
    public void showSplashAd(Object ad, ViewGroup viewGroup, AdShowingListener.SplashShowingListener listener) {
        ((TTSplashAd) ad).showIn(viewGroup, listener);
    }

    /**
     * ad must be the TTBannerAd a banner load returned; ToutiaoBanner passes the object from
     * onBannerAdLoad.
     */
    public void showBannerAd(Object ad, ViewGroup viewGroup, AdShowingListener.BannerShowingListener listener) {
        ((TTBannerAd) ad).showIn(viewGroup, listener);
    }
}
