/*
 * Loads and reads banner configuration for third-party platforms. The config container is fetched
 * lazily from AdConfigAnalysis and cached in mConfigContainer. needRefreshConfig decides whether a
 * resync is due and refreshBannerConfig performs it. getConfigs turns the container's app-info and
 * block-info maps into BannerPlatformBean sets for the Prior or Normal strategy, and isOverLimit
 * asks the same container about impressions. Events go to ReportHelper at request start and
 * completion, on network failure and for rejected rates.
 */
package com.valretix.bannertemp.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.bannertemp.bean.BannerPlatformBean;
import com.valretix.bannertemp.strategy.BannerChooseStrategy;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.core.ClientProperties;
import com.valretix.core.RequestCallback;
import com.valretix.core.config.AdConfigAnalysis;
import com.valretix.core.config.ConfigProcessor;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BannerConfigProcessor {

    private static final String TAG = "ValretixAds_" + BannerConfigProcessor.class.getSimpleName();

    /**
     * Cached once fetched; if the lookup throws, it stays null and the lookup is retried on the
     * next call.
     */
    private BannerConfigContainer mConfigContainer;

    /**
     * Returns false only when a container exists and its GlobalConfig is present and not timed
     * out; a missing container or config also counts as needing a refresh.
     */
    public boolean needRefreshConfig() {
        BannerConfigContainer container = getConfigContainer();
        if (container != null) {
            GlobalConfig config = container.getGlobalConfig();
            // If the configuration is timed out, request the configuration again.
            if (config != null && !config.isTimeout()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A failed lookup or cast is caught and leaves the field null, so callers must handle a null
     * container.
     */
    private BannerConfigContainer getConfigContainer() {
        if (mConfigContainer == null) {
            try {
                // 7 is the banner ad type
                mConfigContainer = (BannerConfigContainer) AdConfigAnalysis.getInstance().getConfigProcessor(7, null);
            } catch (Exception e) {
                mConfigContainer = null;
                e.printStackTrace();
            }
        }
        return mConfigContainer;
    }

    /**
     * When the network check fails, no request is made and the callback gets onError(-1). "01" is
     * reported before the request and "02" on completion.
     */
    public void refreshBannerConfig(String sdkList, @NonNull RefreshCallback callback) {
        if (isNetworkNormal()) {
            reportEvent("01", "");
            AdConfigAnalysis.getInstance().syncAggregationConfig(7, sdkList, new RequestCallback() {
                @Override
                public void onComplete(Object... result) {
                    // "02" is reported before the caller is notified.
                    reportEvent("02", "");
                    callback.onComplete();
                }

                @Override
                public void onError(int code, String msg) {
                    LogUtil.w(TAG, "Failed to load insert AD configuration. [errorCode="+code +", errorMsg="+msg+"]");
                    callback.onError(code, msg);
                }
            });
        } else {
            callback.onError(-1, "Network interrupted.");
        }
    }

    /**
     * Returns true only when an application context is set and the network is connected; a missing
     * context is only logged, while a disconnected network also reports "1703".
     */
    private boolean isNetworkNormal() {
        boolean networkNormal = false;
        if (ClientProperties.sApplicationContext == null) {
            LogUtil.e(TAG, "ClientProperties.sApplicationContext is null!!");
        } else {
            if (!ContextUtil.isNetworkConnected(ClientProperties.sApplicationContext)) {
                LogUtil.w(TAG, "Network connection failed");
                reportEvent("1703", "");
            } else {
                networkNormal = true;
            }
        }
        return networkNormal;
    }

    /**
     * A null or empty block id sends the report without a block id, as the refresh events do.
     */
    private void reportEvent(String eventType, @Nullable String ourBlockId) {
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType(eventType);
        if (!TextUtils.isEmpty(ourBlockId)) {
            builder.setBlockId(ourBlockId);
        }
        ReportHelper.getInstance().reportBanner(builder);
    }

    /**
     * Never returns null: a missing container or a type other than Prior or Normal yields an empty
     * set. Both builders find the block by our block id and join each entry to its app info by
     * third-party name.
     */
    public Set<BannerPlatformBean> getConfigs(String ourBlockId, BannerChooseStrategy.Type type) {
        ConfigProcessor configProcessor = getConfigContainer();
        Set<BannerPlatformBean> set;
        if (configProcessor == null) {
            LogUtil.e(TAG, "The config processor is null");
            set = new HashSet<>();
        } else {
            Map<String, ThirdPartyAppInfo> thirdPartyAppInfo = configProcessor.getThirdPartyAppInfo();
            Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfo = configProcessor.getThirdPartyBlockInfos();
            switch (type) {
                case Prior:
                    set = getPriorConfig(ourBlockId, thirdPartyAppInfo, thirdPartyBlockInfo);
                    break;
                case Normal:
                    set = getNormalConfig(ourBlockId, thirdPartyAppInfo, thirdPartyBlockInfo);
                    break;
                default:
                    set = new HashSet<>();
                    break;
            }
        }
        return set;
    }

    /**
     * Builds Prior beans from the block's prior list, each carrying its index as priority. An
     * index of zero or below leaves ILLEGAL_PRIORITY in place, because setPriority ignores
     * non-positive values. An unknown block id or a null list gives an empty set.
     */
    private Set<BannerPlatformBean> getPriorConfig(String ourBlockId, Map<String, ThirdPartyAppInfo> thirdPartyAppInfo, Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfo) {
        Set<BannerPlatformBean> result = new HashSet<>();

        ThirdPartyBlockInfo info = thirdPartyBlockInfo.get(ourBlockId);
        if (info != null) {
            List<ThirdPartyBlockInfo.PriorBlockConfig> priorConfigs = info.getPriorConfig();
            if (priorConfigs != null) {
                LogUtil.d(TAG, "getPriorConfig() --> config is empty : " + priorConfigs.isEmpty());
                for (ThirdPartyBlockInfo.PriorBlockConfig blockConfig : priorConfigs) {
                    String thirdName = blockConfig.getThirdPartyName();
                    // An entry whose third-party name has no app info is skipped.
                    if (thirdPartyAppInfo.get(thirdName) == null) {
                        continue;
                    }
                    String thirdAppKey = thirdPartyAppInfo.get(thirdName).getThirdPartyAppkey();
                    String thirdSecret = thirdPartyAppInfo.get(thirdName).getThirdPartyAppsecret();
                    String thirdPartyBlockId = blockConfig.getThirdPartyBlockId();
                    int showLimit = blockConfig.getShowNumber();
                    int prior = blockConfig.getIndex();
                    BannerPlatformBean bannerPlatformBean = new BannerPlatformBean(BannerChooseStrategy.Type.Prior, thirdName, thirdAppKey, thirdSecret, thirdPartyBlockId, showLimit);
                    bannerPlatformBean.setPriority(prior);
                    // BannerPlatformBean does not override equals, so the HashSet keeps every bean
                    // added, even ones with identical fields.
                    result.add(bannerPlatformBean);
                }
            }
        }

        return result;
    }

    /**
     * Builds Normal beans whose probability is the entry's rate. Each rate is checked on its own,
     * and rates are not normalised across entries.
     */
    private Set<BannerPlatformBean> getNormalConfig(String ourBlockId, Map<String, ThirdPartyAppInfo> thirdPartyAppInfo, Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfo) {
        Set<BannerPlatformBean> result = new HashSet<>();

        ThirdPartyBlockInfo info = thirdPartyBlockInfo.get(ourBlockId);
        if (info != null) {
            List<ThirdPartyBlockInfo.BlockConfig> blockConfigs = info.getConfigs();
            if (blockConfigs != null) {
                LogUtil.d(TAG, "getNormalConfig() --> config is empty : " + blockConfigs.isEmpty());
                for (ThirdPartyBlockInfo.BlockConfig blockConfig : blockConfigs) {
                    double rate = blockConfig.getRate();
                    String thirdName = blockConfig.getThirdPartyName();
                    if (thirdPartyAppInfo.get(thirdName) == null) {
                        continue;
                    }
                    String thirdSecret = thirdPartyAppInfo.get(thirdName).getThirdPartyAppsecret();
                    String thirdAppKey = thirdPartyAppInfo.get(thirdName).getThirdPartyAppkey();
                    String thirdPartyBlockId = blockConfig.getThirdBlockId();
                    int showLimit = blockConfig.getShowNumber();
                    // Only rates in (0, 1] pass. For example, 0 or 1.5 are skipped and reported as
                    // "1705" for this block, while 1.0 is kept. Entries without app info were
                    // skipped above, before this check.
                    if (rate <= 0 || rate > 1) {
                        LogUtil.w(TAG, "Config isn't pass rate judge : [rate=" + rate + ", name=" + thirdName + "]");
                        reportEvent("1705", ourBlockId);
                    } else {
                        // The rate is known to be positive here, so setProbability always stores
                        // it.
                        BannerPlatformBean bannerPlatformBean = new BannerPlatformBean(BannerChooseStrategy.Type.Normal, thirdName, thirdAppKey, thirdSecret, thirdPartyBlockId, showLimit);
                        bannerPlatformBean.setProbability(rate);
                        result.add(bannerPlatformBean);
                    }
                }
            }
        }

        return result;
    }

    /**
     * impressionLimitNew returns true while under the limit, so this returns true only once the
     * limit is reached.
     */
    public boolean isOverLimit(String ourBlockId) {
        //true --> not exceed the limit , false --> exceed the limit
        return !getConfigContainer().impressionLimitNew(ourBlockId);
    }

    /**
     * Callback for refreshBannerConfig; an errorCode of -1 with "Network interrupted." means the
     * request was never sent.
     */
    public interface RefreshCallback {
        void onComplete();
        void onError(int errorCode, String errorMsg);
    }
}
