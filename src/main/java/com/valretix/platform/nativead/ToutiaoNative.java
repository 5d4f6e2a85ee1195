/*
 * Loads one Toutiao feed ad through ToutiaoPlugin and binds it to a caller-supplied view for
 * native display. preload records the listener, initialises the plugin on the UI thread when
 * needed and then calls loadAd, whose callbacks move mStatusCode and store the first returned ad
 * in mTTFeedAd. show must follow a successful load, because it casts that stored object to
 * TTFeedAd and registers the container as its clickable view. Status and ad live in the instance,
 * so one instance tracks one ad at a time.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PackageUtil;
import com.valretix.core.ClientProperties;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.toutiao.AdLoadListener;
import com.valretix.platform.toutiao.AdSlotBuilder;
import com.valretix.platform.toutiao.ToutiaoPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Toutiao
 */
public class ToutiaoNative extends BaseNativePlatform {
    private static final String TAG = "ValretixAds_" + ToutiaoNative.class.getSimpleName();
    // 0 = not loaded, 1 = loading, 2 = ready, 4 = failed
    private int mStatusCode = 0;
    /**
     * Replaced on every preload call, even one that returns early, so the latest listener receives
     * the pending load callbacks.
     */
    private InterstitialAdEventListener mAdListener;
    /**
     * Held as Object and cast to TTFeedAd in show; it is set from the first element of the list
     * passed to onFeedAdLoad.
     */
    private Object mTTFeedAd;
    @Override
    public String getPlatformName() {
        return "Toutiao";
    }

    @Override
    public int getStatusCode(String idInOurSys) {
        // The id argument is ignored; every caller sees this instance's single status.
        return mStatusCode;
    }

    @Override
    public void preload(final Activity activity, final String appKey, final String appId, final String appSecret,
                        final String blockId, InterstitialAdEventListener interstitialAdEventListener) {
        mAdListener = interstitialAdEventListener;
        // Returns when there is no code id, a load is under way (1) or a load has succeeded (2); a
        // fresh instance (0) or a failed load (4) may load again.
        if(TextUtils.isEmpty(appId)||mStatusCode==1||mStatusCode==2) {
                return;
        }

        LogUtil.i(TAG, "ToutiaoNative preload : OurBlockId=" + blockId + ", BlockId=" + appId);
        // Initialisation and loading run on the UI thread, and mStatusCode only becomes 1 once
        // this runnable reaches loadAd.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!ToutiaoPlugin.getInstance().isInit()) {
                    ToutiaoPlugin.getInstance().initSDK(ClientProperties.sApplicationContext, appKey, PackageUtil.getAppName(ClientProperties.sApplicationContext));
                }
                loadAd(activity,appId,blockId);
            }
        });
    }

    @Override
    public void show(final Activity activity, NativeAdBeanPro nativeAdBeanPro, final View container) {
        // Only the container itself is registered as a click target.
        final List<View> clickViewList = new ArrayList<>();
        clickViewList.add(container);
        // These callbacks only show toasts with the ad title; none of them reaches mAdListener.
        final TTNativeAd.AdInteractionListener listener = new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad != null) {
                    Toast.makeText(activity, "广告" + ad.getTitle() + "被点击", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    Toast.makeText(activity, "广告" + ad.getTitle() + "被创意按钮被点击", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onAdShow(TTNativeAd ad) {
                if (ad != null) {
                    Toast.makeText(activity, "广告" + ad.getTitle() + "展示", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Registration runs on the UI thread and needs a completed load, so that mTTFeedAd holds
        // the feed ad to cast.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TTFeedAd)mTTFeedAd).registerViewForInteraction((ViewGroup) container, clickViewList,null,  listener);
            }
        });

    }

    @Override
    public void click(View container, NativeAdBeanPro nativeAdBeanPro) {

    }

    @Override
    public void unbindView(View container, NativeAdBeanPro nativeAdBeanPro) {

    }

    /**
     * Start load ad
     */
    private void loadAd(Context context,final String appId,final String blockId) {
        // Setting the loading state first makes preload's guard turn away further calls while the
        // request is pending.
        mStatusCode = 1;
        // Requests a single creative with an accepted image size of 640x320 and deep links
        // enabled.
        AdSlotBuilder adSlotBuilder = new AdSlotBuilder()
                .setCodeId(appId)
                .setImageAcceptedSize(640,320)
                .setAdCount(1)
                .setSupportDeepLink(true)
                .setUserID("");
        // ad type 3: feed
        ToutiaoPlugin.getInstance().loadAd(context,3, adSlotBuilder, new AdLoadListener.FeedAdLoadListener() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.d(TAG, "error : " + errorCode + " " + errorMessage);
                if (mAdListener != null) {
                    mAdListener.onAdFailed(blockId,  ValretixAdsError.INTERNAL_ERROR, errorMessage);
                }
                // The failed state lets a later preload retry.
                mStatusCode = 4;
            }



            @Override
            public void onFeedAdLoad(List<Object> data) {
                LogUtil.d(TAG, "cache ready");
                // Reports the successful load, tagged with this block id and the Toutiao DSP name,
                // before the state changes.
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("05")
                        .setBlockId(blockId)
                        .setDspId("Toutiao")
                        .setDspVersion("1.9.6.1");
                ReportHelper.getInstance().reportSplash(builder);
                mStatusCode = 2;
                // Only the first ad is kept, which fits the count of one requested; data.get(0)
                // throws on an empty list.
                mTTFeedAd=data.get(0);
                LogUtil.e(TAG, mTTFeedAd.toString());
                if (mAdListener != null) {
                    // The listener hears of the cache only after mTTFeedAd is set, so show can be
                    // called from this callback.
                    mAdListener.onCacheReady(blockId);
                }
            }
        });
    }
}
