/*
 * Loads and shows one Toutiao banner through the shared ToutiaoPlugin, turning the SDK's callbacks
 * into life codes via notifyStatus. load reports LOAD_START, sets up the Toutiao SDK if it is not
 * yet set up, builds a slot for the block id with a 600x90 image size, and keeps the ad object
 * that comes back. show needs that object. It hands the object to the plugin with a listener that
 * reports display, click and dismiss.
 */
package com.valretix.platform.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.bannertemp.PlatformStatusListener;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PackageUtil;
import com.valretix.platform.toutiao.AdLoadListener;
import com.valretix.platform.toutiao.AdShowingListener;
import com.valretix.platform.toutiao.AdSlotBuilder;
import com.valretix.platform.toutiao.ToutiaoPlugin;

/**
 * Toutiao banner, made by BannerFactory through reflection.
 */
public class ToutiaoBanner extends BaseBannerPlatform {

    private static final String TAG = "ValretixAds_" + ToutiaoBanner.class.getSimpleName();

    private Object mBannerAd;

    public ToutiaoBanner(String appKey, String appSecret, String blockId) {
        super(appKey, appSecret, blockId);
    }

    @Override
    public void load(Activity activity) {
        // Sent before anything else, so subscribers see the start code ahead of any success or
        // failure for this load.
        notifyStatus(PlatformStatusListener.LOAD_START);
        // The plugin is process-wide, so only the first load that finds it uninitialised sets it
        // up, with this platform's appKey and the app's label. Later platforms reuse that setup
        // even if their appKey differs.
        if (!ToutiaoPlugin.getInstance().isInit()) {
            ToutiaoPlugin.getInstance().initSDK(activity.getApplicationContext(), mAppKey, PackageUtil.getAppName(activity));
        }
        // The block id becomes the Toutiao code id.
        AdSlotBuilder adSlotBuilder = new AdSlotBuilder()
                .setCodeId(mBlockId)
                .setImageAcceptedSize(600, 90);
        // ad type 1: banner
        ToutiaoPlugin.getInstance().loadAd(activity, 1, adSlotBuilder, new AdLoadListener.BannerAdLoadListener() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // On failure the earlier ad object, if any, is kept; only the status changes to
                // LOAD_FAILED.
                LogUtil.w(TAG, "load failed : " + errorCode + " " + errorMessage);
                notifyStatus(PlatformStatusListener.LOAD_FAILED);
            }

            @Override
            public void onBannerAdLoad(Object ad) {
                // Stored for show(); a later successful load replaces it.
                mBannerAd = ad;
                notifyStatus(PlatformStatusListener.LOAD_SUCCESSFUL);
            }
        });
    }

    @Override
    public void show(ViewGroup container, Activity activity) {
        // Nothing has loaded yet, so DISPLAY_FAILED is reported and the plugin is never called.
        if (mBannerAd == null) {
            notifyStatus(PlatformStatusListener.DISPLAY_FAILED);
            return;
        }
        // Each SDK display callback maps to one life code: shown to DISPLAY_SUCCESSFUL, clicked to
        // CLICK, dismissed to DISMISS.
        ToutiaoPlugin.getInstance().showBannerAd(mBannerAd, container, new AdShowingListener.BannerShowingListener() {
            @Override
            public void onAdClicked(View view, int type) {
                notifyStatus(PlatformStatusListener.CLICK);
            }

            @Override
            public void onAdShow(View view, int type) {
                notifyStatus(PlatformStatusListener.DISPLAY_SUCCESSFUL);
            }

            @Override
            public void onAdDismiss() {
                notifyStatus(PlatformStatusListener.DISMISS);
            }
        });
    }
}
