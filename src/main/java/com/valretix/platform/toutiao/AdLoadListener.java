/*
 * Load callbacks for ToutiaoPlugin.loadAd. onError is shared, and each sub-interface adds the
 * success method for one ad kind. The plugin picks which one to call by checking the listener's
 * sub-interface.
 */
package com.valretix.platform.toutiao;

import java.util.List;

public interface AdLoadListener {
    void onError(int errorCode, String errorMessage);

    interface FeedAdLoadListener extends AdLoadListener {
        void onFeedAdLoad(List<Object> ads);
    }

    interface SplashAdLoadListener extends AdLoadListener {
        void onTimeout();

        void onSplashAdLoad(Object ad);
    }

    interface BannerAdLoadListener extends AdLoadListener {
        void onBannerAdLoad(Object ad);
    }
}
