/*
 * Interstitial events for a block: a failure with its error and message, or the cache becoming
 * ready.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

public interface InterstitialAdEventListener {
    void onAdFailed(String blockId, ValretixAdsError error, String msg);

    void onCacheReady(String blockId);
}
