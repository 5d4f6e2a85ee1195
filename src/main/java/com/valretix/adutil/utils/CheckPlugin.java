/*
 * A process-wide singleton that holds the last window FloatInfoBuilder.build registered. It turns
 * each banner cache report into a CacheBean named after the platform's class.
 */
package com.valretix.adutil.utils;

import com.valretix.ads.checker.bean.CacheBean;
import com.valretix.ads.checker.view.IInfoView;
import com.valretix.platform.banner.BaseBannerPlatform;

/**
 * Hands the SDK's cache events to the open checker window, if there is one.
 */
public class CheckPlugin {

    private static final CheckPlugin INSTANCE = new CheckPlugin();

    private IInfoView mInfoView;

    public static CheckPlugin get() {
        return INSTANCE;
    }

    public void setInfoView(IInfoView infoView) {
        mInfoView = infoView;
    }

    public void reportBannerCache(BaseBannerPlatform platform, String status) {
        // Without a registered window or platform the event is dropped, not queued.
        if (mInfoView != null && platform != null) {
            mInfoView.receiveCacheStatus(new CacheBean(platform.getClass().getSimpleName(), platform.getId(), status));
        }
    }
}
