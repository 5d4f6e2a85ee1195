/*
 * Stand-in for the Toutiao ad SDK (not the real SDK): written for this project so that its code
 * compiles and runs without the vendor's library. No network: an ad is made locally from its slot.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TTAdManager {

    public static final int TYPE_BANNER = 1;
    public static final int TYPE_SPLASH = 2;
    public static final int TYPE_FEED = 3;

    public static final int ERROR_CODE_ID = 40006;

    public interface LoadListener {
        void onError(int code, String message);

        void onLoad(List<Object> ads);
    }

    public TTAdManager(Context context, String appId, String appName) {
        Log.i("TTAdManager", "stand-in SDK initialised for app " + appId + " (" + appName + ")");
    }

    /**
     * Answers on the main thread: count ads of the type, titled by the code id, or an error for a
     * blank code id.
     */
    public void loadAd(final int type, final String codeId, final int count, final LoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (codeId == null || codeId.trim().isEmpty()) {
                listener.onError(ERROR_CODE_ID, "The code id is blank");
                return;
            }
            List<Object> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(count, 1); i++) {
                ads.add(type == TYPE_BANNER ? new TTBannerAd(codeId)
                        : type == TYPE_SPLASH ? new TTSplashAd(codeId) : new TTFeedAd(codeId));
            }
            listener.onLoad(ads);
        });
    }
}
