/*
 * Walks through a host app's setup order: fill ClientProperties, open the checker window, then
 * load the home_banner block and show it in the activity's own FrameLayout once the load succeeds.
 * The server url comes from the launching intent.
 */
package com.valretix.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.valretix.ValretixBannerAd;
import com.valretix.ads.checker.view.FloatInfoBuilder;
import com.valretix.ads.checker.view.FloatInfoView;
import com.valretix.bannertemp.BannerStrategy;
import com.valretix.common.utils.LogUtil;
import com.valretix.core.ClientProperties;

/**
 * What a host app does: set up the SDK, open the checker window, load a banner and show it.
 */
public class ExampleActivity extends Activity {

    public static final String EXTRA_SERVER_URL = "server_url";
    public static final String BLOCK_ID = "home_banner";

    private static final String TAG = "ValretixAds_" + ExampleActivity.class.getSimpleName();

    FrameLayout mBannerContainer;
    FloatInfoView mCheckerWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBannerContainer = new FrameLayout(this);
        setContentView(mBannerContainer);

        // These are set before the builder below, because its AppInfoView constructor reads
        // sAppKey. Without the extra, sServerUrl is null, so HttpHelper fails config requests with
        // CONFIG_ERROR and ReportHelper skips reports.
        ClientProperties.sApplicationContext = getApplicationContext();
        ClientProperties.sAppKey = "demo_app";
        ClientProperties.sServerUrl = getIntent().getStringExtra(EXTRA_SERVER_URL);

        // build() also makes this window CheckPlugin's target for banner cache events.
        mCheckerWindow = new FloatInfoBuilder(this)
                .setCheckList("{\"Toutiao\": \"com.bytedance.sdk.openadsdk.TTAdManager\"}")
                .build();
        mCheckerWindow.onShow();

        BannerStrategy.getInstance().initAndLoad(BLOCK_ID, this, new ValretixBannerAd.AdLoadListener() {
            @Override
            public void onAdLoaded(String ourBlockId) {
                // mBannerContainer is the view that ExampleMain polls for a child.
                BannerStrategy.getInstance().chooseAndShow(ourBlockId, mBannerContainer, ExampleActivity.this, null);
            }

            @Override
            public void onAdLoadFailed(String ourBlockId, int errorCode, String msg) {
                LogUtil.w(TAG, "No banner: " + errorCode + " " + msg);
            }
        });
    }
}
