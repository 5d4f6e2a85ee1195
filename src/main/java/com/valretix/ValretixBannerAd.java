/*
 * Pairs a load listener, told whether a block loaded, with an interaction listener for shown,
 * clicked, closed and error events; every callback gets our block id.
 */
package com.valretix;

/**
 * The listeners a host app hands to BannerStrategy.
 */
public class ValretixBannerAd {

    public interface AdLoadListener {
        void onAdLoaded(String ourBlockId);

        void onAdLoadFailed(String ourBlockId, int errorCode, String msg);
    }

    public interface AdInteractionListener {
        void onAdClicked(String ourBlockId);

        void onAdDisplay(String ourBlockId);

        void onAdClose(String ourBlockId);

        void onAdError(String ourBlockId, int errorCode, String msg);
    }
}
