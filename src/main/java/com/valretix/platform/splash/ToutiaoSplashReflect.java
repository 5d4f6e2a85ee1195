/*
 * Loads and shows a Toutiao splash ad through ToutiaoPlugin and relays its lifecycle to a
 * SplashAdListener, with a ReportHelper event for each stage. preload initialises the plugin on
 * the UI thread when needed and starts loadAd; the load callbacks store the ad in mTTSplashAd and
 * set mStatusCode to ready or failed. show displays the stored ad only in the ready state, and a
 * skip or the end of the countdown moves the status to finished. Status, listener and ad live in
 * the instance, so each instance handles one splash at a time.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PackageUtil;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.toutiao.AdLoadListener;
import com.valretix.platform.toutiao.AdShowingListener;
import com.valretix.platform.toutiao.AdSlotBuilder;
import com.valretix.platform.toutiao.ToutiaoPlugin;

/**
 * Toutiao Splash SDK
 */

public class ToutiaoSplashReflect extends BaseSplashPlatform{
    private static final String TAG = "ValretixAds_" + ToutiaoSplashReflect.class.getSimpleName();
    public static final String NAME = "Toutiao";
    /**
     * Sent as the DSP version with every report from this class.
     */
    public static final String VERSION = "1.9.6.1";
    // 0 = not loaded, 1 = loading, 2 = ready, 3 = finished, 4 = failed
    private int mStatusCode = 0;
    /**
     * Replaced on every preload, including one that returns early on an empty block id.
     */
    private SplashAdListener mSplashAdListener;
    /**
     * Kept as Object and handed back unchanged to ToutiaoPlugin.showSplashAd.
     */
    private Object mTTSplashAd;
    public static final String CLASS_NAME = "com.bytedance.sdk.openadsdk.TTAdManager";


    @Override
    public void preload(final Activity activity, final String appKey, final String appSecret, final String blockId, final String appBlockId, SplashAdListener splashAdListener) {
        mSplashAdListener = splashAdListener;

        // An empty blockId leaves the status unchanged and sends no callback.
        if(TextUtils.isEmpty(blockId)) {
            return;
        }
        // No status check comes before this, so each call starts a new load, and the loading state
        // is set before the UI-thread work runs.
        mStatusCode = 1;
        LogUtil.i(TAG, "ToutiaoSplashReflect preload");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!ToutiaoPlugin.getInstance().isInit()) {
                    ToutiaoPlugin.getInstance().initSDK(activity.getApplication(), appKey, PackageUtil.getAppName(activity));
                }
                // The arguments shift names here: preload's blockId becomes loadAd's appId, used
                // as the Toutiao code id, and appBlockId becomes the block id passed to reports
                // and listener callbacks.
                loadAd(activity,blockId,appBlockId);
            }
        });
    }

    @Override
    public void show(final ViewGroup viewGroup, String appId, final String blockId) {
        LogUtil.i(TAG, "ToutiaoSplashReflect show: " + blockId);
        // In any other state show does nothing and fires no listener callback.
        if(mStatusCode==2) {
            ToutiaoPlugin.getInstance().showSplashAd(mTTSplashAd, viewGroup, new AdShowingListener.SplashShowingListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    LogUtil.d(TAG, "onAdClicked");
                    // A click is reported and then forwarded as onAdsClick with the same block id.
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("06")
                            .setBlockId(blockId)
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportSplash(builder);
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsClick(blockId);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    LogUtil.d(TAG, "onAdShow");
                    // The reported event type matches the one sent when the load succeeded, so a
                    // shown ad is reported twice under that type.
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("05")
                            .setBlockId(blockId)
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportSplash(builder);
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsPresent(blockId);
                    }
                }

                @Override
                public void onAdSkip() {
                    LogUtil.d(TAG, "onAdSkip");
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("07")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportSplash(builder);
                    // A user skip ends as SKIPPED, while onAdTimeOver ends as COMPLETED; both set
                    // state 3, so show will not display this ad again.
                    mStatusCode = 3;
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsDismissed(blockId, ValretixAds.FinishState.SKIPPED);
                    }
                }

                @Override
                public void onAdTimeOver() {
                    LogUtil.d(TAG, "onAdTimeOver");
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("07")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportSplash(builder);
                    // Same report and state as a skip, differing only in the finish state passed
                    // to the listener.
                    mStatusCode = 3;
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsDismissed(blockId, ValretixAds.FinishState.COMPLETED);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public int getStatusCode(String idInOurSys) {
        // The id argument is ignored; one status covers the whole instance.
        return mStatusCode;
    }


    /**
     * Start load ad
     */
    private void loadAd(Context context,final String appId, final String blockId) {
        // Requests a full-screen 1080x1920 creative with deep links enabled; unlike the feed
        // request, no ad count is set.
        AdSlotBuilder adSlotBuilder = new AdSlotBuilder()
                .setCodeId(appId)
                .setImageAcceptedSize(1080, 1920)
                .setSupportDeepLink(true)
                .setUserID("");
        // ad type 2: splash
        ToutiaoPlugin.getInstance().loadAd(context,2, adSlotBuilder, new AdLoadListener.SplashAdLoadListener() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.d(TAG, "error : " + errorCode + " " + errorMessage);
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, errorMessage);
                }
                // Failed state 4 stops show from acting until a later preload succeeds.
                mStatusCode = 4;
            }

            @Override
            public void onTimeout() {
                LogUtil.d(TAG, "error : on time out");
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "time out");
                }
                // A timeout ends in the same failed state and error code as onError, with a fixed
                // message.
                mStatusCode = 4;
            }

            @Override
            public void onSplashAdLoad(Object ad) {
                LogUtil.d(TAG, "cache ready");
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("05")
                        .setBlockId(blockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportSplash(builder);
                // The ready state is set before mTTSplashAd is assigned, but both happen before
                // onAdsReady, so show called from that callback finds the ad.
                mStatusCode = 2;
                mTTSplashAd= ad;
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsReady(blockId);
                }
            }
        });
    }
}
