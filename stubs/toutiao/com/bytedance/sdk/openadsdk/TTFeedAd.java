/*
 * Stand-in for the Toutiao ad SDK (not the real SDK): a feed ad is a native ad.
 */
package com.bytedance.sdk.openadsdk;

public class TTFeedAd extends TTNativeAd {

    public TTFeedAd(String title) {
        super(title);
    }
}
