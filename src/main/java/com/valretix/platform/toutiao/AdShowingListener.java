package com.valretix.platform.toutiao;

import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * The Toutiao SDK's show callbacks, as the platforms implement them.
 */
public interface AdShowingListener {

    /**
     * onAdClicked(View, int), onAdShow(View, int), onAdSkip(), onAdTimeOver().
     */
    interface SplashShowingListener extends TTSplashAd.AdInteractionListener {
    }

    /**
     * onAdClicked(View, int), onAdShow(View, int), onAdDismiss().
     */
    interface BannerShowingListener extends TTBannerAd.AdInteractionListener {
    }
}
