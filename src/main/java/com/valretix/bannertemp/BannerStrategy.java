/*
 * Drives banner ads for each block: it makes sure the ad configuration is current, turns it into
 * per-block platform settings, asks the platform processor to load, and later shows an ad only for
 * blocks that report loaded. A single shared instance owns one config processor and one platform
 * processor, so all blocks share their state. Callers' listeners are wrapped in proxies that log
 * each event and forward it only when a listener was given, which lets callers pass null.
 * Reporting events go through ReportHelper with an event number and, when known, the block id.
 */
package com.valretix.bannertemp;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixBannerAd;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.bannertemp.bean.BannerPlatformBean;
import com.valretix.bannertemp.config.BannerConfigProcessor;
import com.valretix.bannertemp.platform.BannerListenerReceiver;
import com.valretix.bannertemp.platform.BannerPlatformContainer;
import com.valretix.bannertemp.platform.BannerPlatformProcessor;
import com.valretix.bannertemp.strategy.BannerChooseStrategy;
import com.valretix.common.utils.LogUtil;
import com.valretix.core.helper.ShowLimitHelper;

import java.util.Set;

/**
 * 此类功能为 业务逻辑控制者，
 * 主要负责发起load和show广告的动作。
 */
public class BannerStrategy {

    private static final String TAG = "ValretixAds_" + BannerStrategy.class.getSimpleName();

    private BannerConfigProcessor mConfigProcessor;
    private BannerPlatformProcessor mPlatformProcessor;

    /**
     * Returns the holder's instance; the holder class is loaded, and the strategy built, on the
     * first call only.
     */
    public static BannerStrategy getInstance() {
        return SingleTon.DEFAULT;
    }

    private static class SingleTon {
        private static final BannerStrategy DEFAULT = new BannerStrategy(
                new BannerPlatformProcessor(new BannerPlatformContainer(), new BannerListenerReceiver()),
                new BannerConfigProcessor());
    }

    /**
     * Runs once per process through the singleton holder, so the startup logs and event 15 are
     * reported once.
     */
    private BannerStrategy(BannerPlatformProcessor platformProcessor, BannerConfigProcessor configProcessor) {
        LogUtil.i("ValretixAds_PRODUCT_INFO", "version:4.3.1 product:ValretixBannerAd");
        LogUtil.i(TAG, "----------ValretixBannerAd INIT----------");
        LogUtil.d(TAG, "Platform list : " + platformProcessor.getSDKList());
        mConfigProcessor = configProcessor;
        mPlatformProcessor = platformProcessor;

        // 数据上报，事件编号15
        reportEvent("15");
    }

    public void initAndLoad(@NonNull final String ourBlockId, @NonNull final Activity activity,
                            @Nullable ValretixBannerAd.AdLoadListener listener) {
        // Wrapping here means every later path, including the refresh error below, can call the
        // proxy without checking the caller's listener for null.
        final ValretixBannerAd.AdLoadListener listenerProxy = new LoadListenerProxy(listener);
        // When a refresh is needed, loading waits for the refresh callback; otherwise it loads at
        // once from the configuration already held.
        if (mConfigProcessor.needRefreshConfig()) {
            String sdkList = mPlatformProcessor.getSDKList();

            // 请求广告配置，刷新配置文件
            mConfigProcessor.refreshBannerConfig(sdkList,
                    new BannerConfigProcessor.RefreshCallback() {
                        @Override
                        public void onComplete() {
                            // Parsing is forced after a refresh so the new configuration replaces
                            // what was parsed for this block earlier.
                            parsePlatformConfig(ourBlockId, true);
                            mPlatformProcessor.loadAd(ourBlockId, activity, listenerProxy);
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            LogUtil.i(TAG, "refresh config Failed, errorCode=" + errorCode
                                    + ",msg=" + msg);
                            // Failure codes are offset from 500101, so errorCode 2 from the
                            // refresh arrives as 500102; no load is attempted in this case.
                            listenerProxy.onAdLoadFailed(ourBlockId, 500101 + errorCode, msg);
                        }
                    });
        } else {
            // There is no fresh configuration, so the block is parsed only if it has not been
            // parsed yet.
            parsePlatformConfig(ourBlockId, false);
            mPlatformProcessor.loadAd(ourBlockId, activity, listenerProxy);
        }
    }

    /**
     * Without forceParse, a block is parsed only the first time. Prior configs are always parsed
     * before normal ones. Once parsing is decided here, both types are applied: the Prior call
     * marks the block parsed, so a plain first parse would skip the Normal one.
     */
    private void parsePlatformConfig(String ourBlockId, boolean forceParse) {
        if (forceParse || !mPlatformProcessor.isParse(ourBlockId)) {
            Set<BannerPlatformBean> priorInfoList = mConfigProcessor.getConfigs(ourBlockId, BannerChooseStrategy.Type.Prior);
            Set<BannerPlatformBean> normalInfoList = mConfigProcessor.getConfigs(ourBlockId, BannerChooseStrategy.Type.Normal);
            mPlatformProcessor.parseBlockConfig(ourBlockId, BannerChooseStrategy.Type.Prior, priorInfoList, true);
            mPlatformProcessor.parseBlockConfig(ourBlockId, BannerChooseStrategy.Type.Normal, normalInfoList, true);
        }
    }

    public void chooseAndShow(@NonNull String ourBlockId, @NonNull ViewGroup container,
                              @NonNull Activity activity,
                              @Nullable ValretixBannerAd.AdInteractionListener listener) {
        ValretixBannerAd.AdInteractionListener listenerProxy = new InteractionListenerProxy(listener);
        // isLoadSuccessful also reports event 1700 for a loaded block, so this check counts toward
        // that report.
        if (isLoadSuccessful(ourBlockId)) {
            mPlatformProcessor.chooseAndShow(ourBlockId, container, activity, listenerProxy);
        } else {
            LogUtil.w(TAG, ourBlockId + " no ready");
            // A block that is not loaded gets error 1001 through the proxy instead of a show
            // attempt.
            listenerProxy.onAdError(ourBlockId,
                    1001,
                    ourBlockId + " no ready");
        }
    }

    /**
     * This is public and has a side effect: every call that finds the block loaded reports event
     * 1700, so a caller that checks and then calls chooseAndShow reports it twice.
     */
    public boolean isLoadSuccessful(String ourBlockId) {
        boolean successful = mPlatformProcessor.isBlockLoaded(ourBlockId);
        if (successful) {
            // 数据上报，事件编号1700
            reportEvent("1700", ourBlockId);
        }
        return successful;
    }

    /**
     * Logs load results and forwards them only when the caller supplied a listener.
     */
    private class LoadListenerProxy implements ValretixBannerAd.AdLoadListener {

        private ValretixBannerAd.AdLoadListener mListener;

        LoadListenerProxy(ValretixBannerAd.AdLoadListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onAdLoaded(String ourBlockId) {
            LogUtil.i(TAG, "onAdLoaded [ourBlockId=" + ourBlockId + "]");
            if (mListener != null) {
                mListener.onAdLoaded(ourBlockId);
            }
        }

        @Override
        public void onAdLoadFailed(String ourBlockId, int errorCode, String msg) {
            LogUtil.i(TAG, "onAdLoadFailed [ourBlockId=" + ourBlockId + ",errorCode=" +
                    errorCode + ",msg=" + msg + "]");
            if (mListener != null) {
                mListener.onAdLoadFailed(ourBlockId, errorCode, msg);
            }
        }
    }

    private class InteractionListenerProxy implements ValretixBannerAd.AdInteractionListener {

        private ValretixBannerAd.AdInteractionListener mListener;

        InteractionListenerProxy(@Nullable ValretixBannerAd.AdInteractionListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onAdClicked(String ourBlockId) {
            LogUtil.w(TAG, "onAdClicked [ourBlockId=" + ourBlockId + "]");

            if (mListener != null) {
                mListener.onAdClicked(ourBlockId);
            }
        }

        @Override
        public void onAdDisplay(String ourBlockId) {
            // The show limit for the block is synced before the caller hears of the display.
            ShowLimitHelper.syncShowLimit(ourBlockId);

            LogUtil.i(TAG, "onAdDisplay [ourBlockId=" + ourBlockId + "]");

            if (mListener != null) {
                mListener.onAdDisplay(ourBlockId);
            }
        }

        @Override
        public void onAdClose(String ourBlockId) {
            LogUtil.i(TAG, "onAdClose [ourBlockId=" + ourBlockId + "]");

            if (mListener != null) {
                mListener.onAdClose(ourBlockId);
            }
        }

        @Override
        public void onAdError(String ourBlockId, int errorCode, String msg) {
            LogUtil.i(TAG, "onAdLoadFailed [ourBlockId=" + ourBlockId + ",errorCode="
                    + errorCode + ",msg=" + msg + "]");

            if (mListener != null) {
                mListener.onAdError(ourBlockId, errorCode, msg);
            }
        }
    }

    private void reportEvent(String eventId) {
        reportEvent(eventId, null);
    }

    /**
     * The block id is added only when non-empty; the one-argument overload passes null, so those
     * events carry no block id.
     */
    private void reportEvent(String eventId, String blockId) {
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventId);
        if (!TextUtils.isEmpty(blockId)) {
            builder.setBlockId(blockId);
        }
        ReportHelper.getInstance().reportBanner(builder);
    }
}
