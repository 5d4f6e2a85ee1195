/*
 * Drives banner loading and showing for our blocks on top of a BannerPlatformContainer and a
 * BannerListenerReceiver. parseBlockConfig must run for a block first: it feeds the config to a
 * choose strategy and creates the block's platforms. loadAd locks and loads the free platforms.
 * chooseAndShow picks a ready one through the Prior strategy, then the Normal one, and shows it.
 * As a receiver subscribed to PlatformStatusListener, the class turns load and show results into
 * unlocks and show counts, which decide what the next load and show can use.
 */
package com.valretix.bannertemp.platform;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixBannerAd;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.utils.CheckPlugin;
import com.valretix.bannertemp.PlatformStatusListener;
import com.valretix.bannertemp.bean.BannerPlatformBean;
import com.valretix.bannertemp.strategy.BannerChooseStrategy;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.core.ClientProperties;
import com.valretix.platform.banner.BaseBannerPlatform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BannerPlatformProcessor implements PlatformStatusListener.IReceiver {

    private static final String TAG = "ValretixAds_" + BannerPlatformProcessor.class.getSimpleName();
    /**
     * One strategy per type, shared by every block; each parse of that type refreshes it with the
     * config of the block parsed last.
     */
    private Map<BannerChooseStrategy.Type, BannerChooseStrategy.Strategy> mStrategies = new HashMap<>();
    private BannerPlatformContainer mPlatformContainer;
    private BannerListenerReceiver mListenerReceiver;
    /**
     * Block ids already parsed; parseBlockConfig skips these unless the config is refreshed.
     */
    private Set<String> mOurBlockIdInit = new HashSet<>();


    public BannerPlatformProcessor(BannerPlatformContainer platformContainer,
                                   BannerListenerReceiver listenerReceiver) {
        mPlatformContainer = platformContainer;
        mListenerReceiver = listenerReceiver;
        // Subscribing here makes this instance receive the load and show status callbacks below
        // for every platform.
        PlatformStatusListener.get().subscribe(this);
    }

    public void parseBlockConfig(String ourBlockId, BannerChooseStrategy.Type type, Set<BannerPlatformBean> configBeans,
                                 boolean isConfigRefresh) {
        if (isConfigRefresh || !isParse(ourBlockId)) {
            LogUtil.i(TAG, "Create platforms [type = " + type+ "]");
            // Strategies are created lazily, on the first config of their type.
            if (mStrategies.get(type) == null) {
                mStrategies.put(type, BannerChooseStrategy.Factory.createStrategy(type));
            }
            mStrategies.get(type).refreshConfig(configBeans);
            // Prior is parsed first and unlinks what its config lacks; Normal only adds its own,
            // so the block keeps the platforms of both.
            mPlatformContainer.createPlatforms(ourBlockId, configBeans, type == BannerChooseStrategy.Type.Prior);
            mOurBlockIdInit.add(ourBlockId);
        }
    }

    public boolean isParse(String ourBlockId) {
        return mOurBlockIdInit.contains(ourBlockId);
    }


    public void loadAd(String ourBlockId, Activity activity,
                       @NonNull ValretixBannerAd.AdLoadListener adLoadListener) {
        // With no network the load fails at once and no platform is touched.
        if (isNetworkWrong()) {
            adLoadListener.onAdLoadFailed(ourBlockId, 3002, "Network interrupted.");
        } else {

            Set<BaseBannerPlatform>  platforms = mPlatformContainer.getNoLockPlatforms(ourBlockId);
            if (platforms.isEmpty()) {
                String errorMsg = "All of the platforms resource have been locked or the block [" +
                        ourBlockId + "] configure nothing." ;
                LogUtil.w(TAG, errorMsg);
                adLoadListener.onAdLoadFailed(ourBlockId, -1, "Unknown error!");
            }
            // The listener is registered before any load starts, together with the number of
            // platforms about to load.
            mListenerReceiver.registerLoadReceiver(ourBlockId, adLoadListener, platforms.size());
            for (BaseBannerPlatform platform : platforms) {
                LogUtil.i(TAG, "load " + platform.getClass().getSimpleName());
                // Locking before loading marks the platform as held by this block, so
                // getNoLockPlatforms for another block skips it. A platform this block already
                // holds is not locked again, because lock refuses any held platform.
                mPlatformContainer.lock(ourBlockId, platform.getId());
                platform.load(activity);
            }
         }
    }

    /**
     * Returns true both when the app context is missing and when there is no connection; only the
     * second case sends a report.
     */
    private boolean isNetworkWrong() {
        if (ClientProperties.sApplicationContext == null) {
            LogUtil.e(TAG, "ClientProperties.sApplicationContext is null!!");
        } else if (!ContextUtil.isNetworkConnected(ClientProperties.sApplicationContext)) {
            LogUtil.w(TAG, "Network connection failed");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("1703");
            ReportHelper.getInstance().reportBanner(builder);
        } else {
            return false;
        }
        return true;
    }



    public void chooseAndShow(@NonNull String ourBlockId,
                              @NonNull ViewGroup container,
                              @NonNull Activity activity,
                              @NonNull ValretixBannerAd.AdInteractionListener adInteractionListener) {
        // Only platforms locked by this block, loaded and under their show limit are candidates.
        Set<BaseBannerPlatform> platforms = mPlatformContainer.getReadyPlatforms(ourBlockId);
        if (platforms.isEmpty()) {
            LogUtil.w(TAG, "You can't call show() because no platform is ready, [blockId = " + ourBlockId+"]");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setBlockId(ourBlockId)
                    .setEventType("1702");
            ReportHelper.getInstance().reportBanner(builder);
            adInteractionListener.onAdError(ourBlockId, 1001, "No Ad ready");
        } else {
            BaseBannerPlatform bannerPlatform = null;


            // The priority is PriorStrategy.
            BannerChooseStrategy.Strategy strategy = mStrategies.get(BannerChooseStrategy.Type.Prior);
            // A null from the Prior strategy falls through to the Normal strategy; if neither
            // chooses one, the listener gets an error.
            if (strategy != null) {
                bannerPlatform = strategy.choose(platforms);
            }
            strategy = mStrategies.get(BannerChooseStrategy.Type.Normal);
            if (bannerPlatform == null && strategy != null) {
                bannerPlatform = strategy.choose(platforms);
            }

            if (bannerPlatform != null) {
                LogUtil.i(TAG, "choose platform : " + bannerPlatform.getClass().getSimpleName());
                // The show listener is registered before show(), so status callbacks raised by the
                // platform during show can reach it.
                mListenerReceiver.registerShowReceiver(
                        bannerPlatform.getId(), ourBlockId, adInteractionListener);
                bannerPlatform.show(container, activity);
            } else {
                adInteractionListener.onAdError(ourBlockId, 1001, "No AD.");
                LogUtil.w(TAG, "No ad can be chosen");
            }
        }
    }


    public void releaseAdResource(String ourBlockId) {
        Set<BaseBannerPlatform> platforms = mPlatformContainer.getPlatforms(ourBlockId);
        // Every platform linked to the block is unlocked directly, whichever block holds it.
        for (BaseBannerPlatform platform : platforms) {
            platform.unlock();
        }
    }


    /**
     * Determine whether the block has platforms that are ready to show.
     */
    public boolean isBlockLoaded(String ourBlockId) {
        Set<BaseBannerPlatform> platforms = mPlatformContainer.getReadyPlatforms(ourBlockId);
        return !platforms.isEmpty();
    }


    public String getSDKList() {
        return BannerFactory.get().getAdsList();
    }


    /**
     * On LOAD_FAILED the platform is unlocked so a later load can claim it.
     */
    @Override
    public void receiveLoadStatus(PlatformStatusListener.StatusBean statusBean) {
        String platformId = statusBean.getPlatformId();
        String ourBlockId = statusBean.getOurBlockId();
        // Name and instance are read up front for the log and the cache report; for an unknown id
        // they are an empty string and null.
        String name = mPlatformContainer.getPlatformClassName(platformId);
        BaseBannerPlatform platform = mPlatformContainer.getPlatform(platformId);
        int code = statusBean.getLifeCode();
        switch (code) {
            // 加载
            case PlatformStatusListener.LOAD_START:
                CheckPlugin.get().reportBannerCache(platform, "加载");
                // An empty block id is only logged; the load is not stopped.
                if (TextUtils.isEmpty(ourBlockId)) {
                    LogUtil.e(TAG, "The platform [id=" + platformId + ", name =" + name +
                            "] is lock by null blockId!!!");
                }
                break;
            // 就绪
            case PlatformStatusListener.LOAD_SUCCESSFUL:
                CheckPlugin.get().reportBannerCache(platform, "就绪");
                break;
            case PlatformStatusListener.LOAD_FAILED:
                CheckPlugin.get().reportBannerCache(platform, "失败");
                LogUtil.d(TAG, "unlock " + ourBlockId + " "+platformId);
                mPlatformContainer.unlock(platformId);
                break;
            default:
                break;
        }

    }


    /**
     * DISPLAY_SUCCESSFUL adds one to the daily show count. DISPLAY_FAILED and DISMISS release the
     * lock so the platform can be loaded again.
     */
    @Override
    public void receiveShowStatus(PlatformStatusListener.StatusBean statusBean) {
        switch (statusBean.getLifeCode()) {
            case PlatformStatusListener.DISPLAY_SUCCESSFUL:
                mPlatformContainer.increaseShowCount(statusBean.getPlatformId());
                break;
            case PlatformStatusListener.DISPLAY_FAILED:
            case PlatformStatusListener.DISMISS:
                LogUtil.d(TAG, "unlock " + statusBean.getOurBlockId() + " " + statusBean.getPlatformId());
                mPlatformContainer.unlock(statusBean.getPlatformId());
                break;
            default:
                break;
        }
    }

}
