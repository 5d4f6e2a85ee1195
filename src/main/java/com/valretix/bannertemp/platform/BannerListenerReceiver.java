/*
 * Routes platform status events from PlatformStatusListener to app listeners. Constructing an
 * instance subscribes it; callers then register one LoadReceiver per block id and one ShowReceiver
 * per platform id, and a new registration for the same key replaces the old one. Load events are
 * matched by our block id and merge many platform results into one loaded or load-failed callback.
 * Show events are matched by platform id and forwarded one to one.
 */
package com.valretix.bannertemp.platform;

import com.valretix.ValretixBannerAd;
import com.valretix.bannertemp.PlatformStatusListener;
import com.valretix.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class BannerListenerReceiver implements PlatformStatusListener.IReceiver {

    private static final String TAG = "ValretixAds_" + BannerListenerReceiver.class.getSimpleName();

    /**
     * Keyed by our block id; one LoadReceiver counts the results of all platforms loading for that
     * block.
     */
    private Map<String, LoadReceiver> mOurBlockIdToReceiver = new HashMap<>();

    /**
     * Keyed by platform id, because show events belong to the platform that displayed the ad.
     */
    private Map<String, ShowReceiver> mPlatformIdToReceiver = new HashMap<>();

    public BannerListenerReceiver() {
        PlatformStatusListener.get().subscribe(this);
    }

    /**
     * maxFailed is how many LOAD_FAILED events must arrive before the listener gets
     * onAdLoadFailed.
     */
    public void registerLoadReceiver(String ourBlockId, ValretixBannerAd.AdLoadListener adLoadListener, int maxFailed) {
        mOurBlockIdToReceiver.put(ourBlockId, new LoadReceiver(ourBlockId, adLoadListener, maxFailed));
    }

    public void registerShowReceiver(String platformId, String ourBlockId, ValretixBannerAd.AdInteractionListener adInteractionListener) {
        mPlatformIdToReceiver.put(platformId, new ShowReceiver(ourBlockId, adInteractionListener));
    }

    @Override
    public void receiveLoadStatus(PlatformStatusListener.StatusBean statusBean) {
        LoadReceiver loadReceiver = mOurBlockIdToReceiver.get(statusBean.getOurBlockId());
        if (loadReceiver == null) {
            LogUtil.d(TAG, statusBean.getOurBlockId() + " no set loadReceiver");
        }
        // Life codes other than LOAD_SUCCESSFUL and LOAD_FAILED are ignored here. The switch still
        // runs when no receiver is registered, and then does nothing.
        switch (statusBean.getLifeCode()) {
            case PlatformStatusListener.LOAD_SUCCESSFUL:
                if (loadReceiver != null) {
                    loadReceiver.receiveSuccess();
                }
                break;
            case PlatformStatusListener.LOAD_FAILED:
                if (loadReceiver != null) {
                    loadReceiver.receiveFail();
                }
                break;
        }
    }

    @Override
    public void receiveShowStatus(PlatformStatusListener.StatusBean statusBean) {
        ShowReceiver showReceiver = mPlatformIdToReceiver.get(statusBean.getPlatformId());
        if (showReceiver == null) {
            LogUtil.d(TAG, statusBean.getOurBlockId() + " no set showReceiver");
        }
        // Only codes DISPLAY_SUCCESSFUL to DISMISS are forwarded. Any other code is ignored.
        switch (statusBean.getLifeCode()) {
            case PlatformStatusListener.DISPLAY_SUCCESSFUL:
                if (showReceiver != null) {
                    showReceiver.receiveDisplaySuccessful();
                }
                break;
            case PlatformStatusListener.DISPLAY_FAILED:
                if (showReceiver != null) {
                    // A display failure reaches the listener as onAdError with code -1 and the
                    // platform's message.
                    showReceiver.receiveDisplayFailed(statusBean.getMsg());
                }
                break;
            case PlatformStatusListener.CLICK:
                if (showReceiver != null) {
                    showReceiver.receiveClick();
                }
                break;
            case PlatformStatusListener.DISMISS:
                if (showReceiver != null) {
                    showReceiver.receiveDismiss();
                }
                break;
        }
    }

    private class ShowReceiver {
        private String ourBlockId;
        private ValretixBannerAd.AdInteractionListener mListener;

        ShowReceiver(String ourBlockId, ValretixBannerAd.AdInteractionListener mListener) {
            this.ourBlockId = ourBlockId;
            this.mListener = mListener;
        }

        void receiveClick() {
            if (mListener != null) {
                mListener.onAdClicked(ourBlockId);
            }
        }

        void receiveDisplaySuccessful() {
            LogUtil.i(TAG, "[blockId = " + ourBlockId + "] show successful!");
            if (mListener != null) {
                mListener.onAdDisplay(ourBlockId);
            }
        }

        void receiveDisplayFailed(String msg) {
            LogUtil.w(TAG, "[blockId = " + ourBlockId + "] show failed!");
            if (mListener != null) {
                mListener.onAdError(ourBlockId, -1, msg);
            }
        }

        void receiveDismiss() {
            if (mListener != null) {
                mListener.onAdClose(ourBlockId);
            }
        }
    }

    /**
     * Per-block load state: onAdLoaded fires at most once, and failures stop counting after a
     * success. A success that arrives after the failure callback still fires onAdLoaded.
     */
    private class LoadReceiver {
        private boolean isSuccessful = false;
        private boolean isFailed = false;
        private int failed = 0;
        private String ourBlockId;
        private ValretixBannerAd.AdLoadListener mListener;
        private int maxFailed;

        LoadReceiver(String ourBlockId, ValretixBannerAd.AdLoadListener mListener, int maxFailed) {
            this.ourBlockId = ourBlockId;
            this.mListener = mListener;
            this.maxFailed = maxFailed;
        }

        /**
         * Only the first success reaches the listener; later successes for this registration are
         * dropped.
         */
        void receiveSuccess() {
            if (!isSuccessful) {
                isSuccessful = true;
                LogUtil.i(TAG, "[blockId = " + ourBlockId + "] load successful!");
                if (mListener != null) {
                    mListener.onAdLoaded(ourBlockId);
                }
            }
        }

        void receiveFail() {
            if (!isSuccessful) {
                if (!isFailed) {
                    // report failure only once all platforms have failed
                    if (++failed >= maxFailed) {
                        // Set so later failures are ignored. For example, with maxFailed 3 the
                        // first two failures are only counted and the third fires onAdLoadFailed
                        // with 1001; with maxFailed 0 or 1 the first failure fires it.
                        isFailed = true;
                        LogUtil.w(TAG, "All of platforms load failed [blockId = " + ourBlockId + "]");
                        if (mListener != null) {
                            mListener.onAdLoadFailed(ourBlockId, 1001, "No AD.");
                        }
                    }
                }
            }
        }
    }
}
