/*
 * Fetches ad configuration for a block type from the network, stores it in a per-type config
 * processor, and falls back to JSON cached in preferences when the request or its data fails. A
 * lazily created singleton keeps one processor per block type in a map, created on demand. Two
 * entry points exist: syncConfig handles either aggregation (type 2) or DSP config and ends by
 * calling an AdConfigRequestListener. syncAggregationConfig handles aggregation only and ends by
 * calling a RequestCallback. Each sync creates the processor first, then posts a request report,
 * then issues the HTTP request whose listener installs the config or reads the cache.
 */
package com.valretix.core.config;

import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.MacroReplace;
import com.valretix.bannertemp.config.BannerConfigContainer;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.ClientProperties;
import com.valretix.core.RequestCallback;
import com.valretix.listener.AdConfigRequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description：广告配置同步管理
 */

public class AdConfigAnalysis {

    private static final String TAG = "ValretixAds_AdConfigManager";
    /**
     * Processors keyed by the autoboxed int block type; entries are added only by
     * createConfigManager and never removed, so a type keeps the same processor for the life of
     * the singleton.
     */
    private HashMap<Object, ConfigProcessor> mProcessorMap;
    /**
     * Volatile so the double-checked locking in getInstance cannot publish a partly constructed
     * instance to another thread.
     */
    private static volatile AdConfigAnalysis sInstance;

    private AdConfigAnalysis() {
        mProcessorMap = new HashMap<>();
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static AdConfigAnalysis getInstance() {
        if (sInstance == null) {
            synchronized (AdConfigAnalysis.class) {
                if (sInstance == null) {
                    sInstance = new AdConfigAnalysis();
                }
            }
        }
        return sInstance;
    }

    /**
     * Adds a processor only for types 1, 2, 4, 5 and 7; any other type adds nothing, so a later
     * lookup for it returns null and the callers take their "configProcessor error" branches.
     */
    public void createConfigManager(int blockType, String blockId) {
        if (mProcessorMap.containsKey(blockType) || mProcessorMap.containsKey(blockId)) {
            return;
        }
        // 1: video, 2: interstitial, 4: splash, 5: native, 7: banner
        switch (blockType) {
            case 1:
                mProcessorMap.put(blockType, new VideoConfigManager());
                break;
            case 2:
                mProcessorMap.put(blockType, new InterstitialConfigManager());
                break;
            case 4:
                mProcessorMap.put(blockType, new SplashConfigManager());
                break;
            case 5:
                mProcessorMap.put(blockType, new NativeConfigManager());
                break;
            case 7:
                mProcessorMap.put(blockType, new BannerConfigContainer());
                break;
            default:
                break;
        }
    }

    /**
     * Creates the processor on first use, so callers that reach here without a prior sync still
     * get one for a known type, or null for an unknown type.
     */
    public ConfigProcessor getConfigProcessor(int blockType, String blockId) {
        if (mProcessorMap.containsKey(blockType)) {
            return mProcessorMap.get(blockType);
        } else {
            createConfigManager(blockType, blockId);
            return mProcessorMap.get(blockType);
        }

    }

    /**
     * Note:this interface is called at request config center.If cache config exists,
     * the data in the cache will be set to the memory
     *
     * @param type                                  请求类型（2 为聚合配置）
     * @param blockType                             配置类型
     * @param appKey                                platform's appkey
     * @param blockId                               配置id
     * @param adList                                广告平台id集合
     * @param adConfigRequestListener               listener
     */
    public void syncConfig(int type, int blockType, String appKey, String blockId, String adList, AdConfigRequestListener adConfigRequestListener) {
        //初始化配置管理器
        createConfigManager(blockType, blockId);
        // The request event is posted before the HTTP call starts, so it is counted whether the
        // request later succeeds, fails or falls back to the cache.
        reportRequestConfig(type, blockType, blockId);
        getConfig(type, blockType, appKey, blockId, adList, adConfigRequestListener);
    }

    /**
     * 同步聚合配置
     *
     * @param blockType
     * @param adList
     * @param callback
     */
    public void syncAggregationConfig(int blockType, String adList, RequestCallback callback) {
        //初始化配置管理器
        createConfigManager(blockType, "");
        // Aggregation always reports as type 2 with an empty block id and uses the app key held in
        // ClientProperties rather than a caller-supplied key.
        reportRequestConfig(2, blockType, "");
        doGetAggregationConfig(blockType, ClientProperties.sAppKey, "", adList, callback);
    }

    /**
     * Both branches post event "01"; type 2 reports SSP type 2 with no block id, while every other
     * type reports SSP type 1 with the block id plus whatever AdxReportHelper adds for the block
     * type.
     */
    private void reportRequestConfig(int type, int blockType, String blockId) {
        if (type == 2) {
            ReportHelper.Builder baseBuilder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(blockType)
                    .setEventType("01");
            ReportHelper.getInstance().postReport(baseBuilder);
        } else {
            ReportHelper.Builder baseBuilder = new ReportHelper.Builder()
                    .setSspType(1)
                    .setAdType(blockType)
                    .setBlockId(blockId)
                    .setEventType("01");
            baseBuilder = AdxReportHelper.addExtraInfo(blockType, baseBuilder);
            ReportHelper.getInstance().postReport(baseBuilder);
        }
    }

    /**
     * Routes the response by type: type 2 goes to setAggregationConfig and every other type
     * expects a JSONObject under "AdData" for setDspConfig. Failures and bad data all go through
     * onRequestFailed, which retries from the cache for the same type and block id.
     */
    private void getConfig(int type, final int blockType, String appKey, final String blockId, String adList, final AdConfigRequestListener adConfigRequestListener) {
        HttpHelper.getInstance().getConfig(type, blockType, appKey, blockId, adList, new AdRequestStateListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(int blockType, Map<String, Object> map) {
                if (map != null && !map.isEmpty()) {
                    try {
                        // An aggregation config the server returns incomplete, an exception, or a
                        // null or empty map falls back to the cache.
                        if (type == 2) {
                            // The listener hears onFinished only on success here; an incomplete
                            // aggregation config reaches onError and is retried from the cache
                            // through onRequestFailed.
                            setAggregationConfig(blockType, map, new RequestCallback() {
                                @Override
                                public void onComplete(Object... extras) {
                                    if (adConfigRequestListener != null) {
                                        adConfigRequestListener.onFinished(blockId);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    onRequestFailed(blockType, ValretixAdsError.CONFIG_DATA_ERROR);
                                }
                            });
                        } else {
                            // The cast throws if "AdData" holds something other than a JSONObject;
                            // the catch below turns that into a CONFIG_DATA_ERROR fallback.
                            JSONObject jsonObject = (JSONObject) map.get("AdData");
                            if (jsonObject == null) {
                                onRequestFailed(blockType, ValretixAdsError.CONFIG_DATA_ERROR);
                            } else {
                                setDspConfig(blockType, blockId, jsonObject, adConfigRequestListener);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "Failed to setup the ads config, error msg: " + e.getMessage());
                        onRequestFailed(blockType, ValretixAdsError.CONFIG_DATA_ERROR);
                    }
                } else {
                    // A null or empty map is CONFIG_ERROR rather than CONFIG_DATA_ERROR; both
                    // reach the same cache fallback, and the code only differs in what is logged.
                    onRequestFailed(blockType, ValretixAdsError.CONFIG_ERROR);
                }
            }


            @Override
            public void onRequestFailed(int blockType, ValretixAdsError error) {
                LogUtil.i(TAG, "onRequestFailed:" + blockType + " error:" + error);
                // Uses the captured request type and block id, so a DSP native request reads its
                // own per-block cache entry, not the aggregation one.
                String cacheConfig = getCacheConfig(type, blockType, blockId);
                if (!TextUtils.isEmpty(cacheConfig)) {
                    try {
                        JSONObject jsonObject = new JSONObject(cacheConfig);
                        if (type == 2) {
                            // Turns the cached JSON text into the same keyed map that
                            // setAggregationConfig reads from a network response.
                            Map<String, Object> map = HttpHelper.parseMediationConfig(jsonObject);
                            // When the cache is used, an error from setAggregationConfig still
                            // notifies the listener.
                            setAggregationConfig(blockType, map, new RequestCallback() {
                                @Override
                                public void onComplete(Object... extras) {
                                    if (adConfigRequestListener != null) {
                                        adConfigRequestListener.onFinished(blockId);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    if (adConfigRequestListener != null) {
                                        adConfigRequestListener.onFinished(blockId);
                                    }
                                }
                            });
                        } else {
                            // Cached DSP JSON is decoded the same way as a live "AdData" object,
                            // and setDspConfig notifies the listener itself.
                            setDspConfig(blockType, blockId, jsonObject, adConfigRequestListener);
                        }

                    } catch (Exception e) {
                        LogUtil.e(TAG, "Failed to setup the ads config, error msg: " + e.getMessage());
                        // A cache that holds text that is not valid JSON or fails to decode still
                        // ends the request with onFinished, so the listener gets a reply on this
                        // path as well.
                        if (adConfigRequestListener != null) {
                            adConfigRequestListener.onFinished(blockId);
                        }
                    }
                } else {
                    LogUtil.d(TAG, "Failed to getPlatformStrategy ads config, local cache is empty.");
                    if (adConfigRequestListener != null) {
                        adConfigRequestListener.onFinished(blockId);

                    }
                }
            }
        });
    }


    /**
     * 获取聚合配置
     *
     * @param blockType
     * @param appKey
     * @param blockId
     * @param adList
     */
    private void doGetAggregationConfig(final int blockType, String appKey, final String blockId, String adList, RequestCallback callback) {
        // Same success, failure and cache flow as getConfig for type 2, but results go to a
        // RequestCallback, and a total failure is reported through onError rather than as a
        // finished call.
        HttpHelper.getInstance().getConfig(2, blockType, appKey, blockId, adList, new AdRequestStateListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(int blockType, Map<String, Object> map) {
                if (map != null && !map.isEmpty()) {
                    try {
                        // The callback is passed straight through, so its onComplete or onError
                        // comes from the completeness check in setAggregationConfig; an incomplete
                        // live config is not retried from the cache here.
                        setAggregationConfig(blockType, map, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, "Failed to setup the ads config, error msg: " + e.getMessage());
                        onRequestFailed(blockType, ValretixAdsError.CONFIG_DATA_ERROR);
                    }
                } else {
                    onRequestFailed(blockType, ValretixAdsError.CONFIG_ERROR);
                }
            }

            @Override
            public void onRequestFailed(int blockType, ValretixAdsError error) {
                LogUtil.i(TAG, "onRequestFailed:" + blockType + " error:" + error);
                String cacheConfig = getCacheConfig(2, blockType, blockId);
                if (!TextUtils.isEmpty(cacheConfig)) {
                    try {
                        JSONObject jsonObject = new JSONObject(cacheConfig);
                        Map<String, Object> map = HttpHelper.parseMediationConfig(jsonObject);
                        setAggregationConfig(blockType, map, callback);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "Failed to setup the ads config, error msg: " + e.getMessage());
                        if (callback != null) {
                            // A failed cache read reports code -1 with a null message; callers
                            // cannot tell it apart from an incomplete config by these values.
                            callback.onError(-1, null);
                        }
                    }
                } else {
                    LogUtil.d(TAG, "Failed to getPlatformStrategy ads config, local cache is empty.");
                    if (callback != null) {
                        callback.onError(-1, null);
                    }
                }
            }
        });
    }

    /**
     * Picks a preference key by block type and request type; only types 1, 2 and 5 have keys, so
     * other types read nothing. For example type 2 with block type 1 reads "video_data", while
     * type 1 with block type 1 reads "dsp_video_data".
     */
    private String getCacheConfig(int type, int blockType, String blockId) {
        String cacheConfig = "";

        switch (blockType) {
            case 1:
                if (type == 2) {
                    cacheConfig = PrefUtil.getString("video_data");
                } else {
                    cacheConfig = PrefUtil.getString("dsp_video_data");
                }
                break;
            case 2:
                if (type == 2) {
                    cacheConfig = PrefUtil.getString("interstitial_data");
                } else {
                    cacheConfig = PrefUtil.getString("dsp_interstitial_data");
                }
                break;
            case 5:
                if (type == 2) {
                    cacheConfig = PrefUtil.getString("native_data");
                } else {
                    // Only DSP native config is stored per block id: block id "abc" reads the key
                    // "dsp_native_dataabc".
                    cacheConfig = PrefUtil.getString("dsp_native_data" + blockId);
                }
                break;
            default:
                break;
        }
        return cacheConfig;
    }

    /**
     * 设置聚合配置
     *
     * @param blockType
     * @param map
     */
    private void setAggregationConfig(int blockType, Map<String, Object> map, RequestCallback callback) {

        // The map keys must match the ones the parser fills; a value of another class makes these
        // casts throw, which the callers catch and treat as a data error.
        GlobalConfig globalConfig = (GlobalConfig) map.get("globalConfig");
        List<AppBlockInfo> appBlockInfos = (List<AppBlockInfo>) map.get("appBlockIdList");
        List<ThirdPartyAppInfo> thirdPartyAppInfos = (List<ThirdPartyAppInfo>) map.get("thirdPartyAppInfo");
        List<ThirdPartyBlockInfo> thirdPartyBlockInfos = (List<ThirdPartyBlockInfo>) map.get("thirdBlockList");
        ServerInfo serverInfo = (ServerInfo) map.get("serverInfo");
        // Aggregation processors are looked up with an empty block id, so one processor per block
        // type holds the aggregation config.
        ConfigProcessor configProcessor = getConfigProcessor(blockType, "");
        if (configProcessor != null) {
            // The config is applied all or nothing: any missing part, or an empty list, leaves the
            // processor untouched and reports onError with -1.
            if (globalConfig == null || appBlockInfos == null || appBlockInfos.isEmpty() ||
                    thirdPartyAppInfos == null || thirdPartyAppInfos.isEmpty() ||
                    thirdPartyBlockInfos == null || thirdPartyBlockInfos.isEmpty() ||
                    serverInfo == null) { //数据的完整性
                LogUtil.e(TAG, "The aggregation config is incomplete.");
                if (callback != null) {
                    callback.onError(-1, null);
                }
            } else {
                // All five parts are set before onComplete, so a callback that reads the processor
                // sees the full new config.
                configProcessor.setGlobalConfig(globalConfig);
                configProcessor.setAppBlockInfos(appBlockInfos);
                configProcessor.setThirdPartyAppInfos(thirdPartyAppInfos);
                configProcessor.setThirdPartyBlockInfos(thirdPartyBlockInfos);
                configProcessor.setServerInfo(serverInfo);
                if (callback != null) {
                    callback.onComplete();
                }

            }
        } else {
            LogUtil.e(TAG, "aggr getPlatformStrategy configProcessor error!!!");
            if (callback != null) {
                callback.onError(-1, null);
            }
        }
    }

    /**
     * A null object returns without notifying the listener; both callers pass a non-null object
     * here.
     */
    private void setDspConfig(int blockType, String blockId, JSONObject jsonObject, AdConfigRequestListener adConfigRequestListener) {
        if (jsonObject != null) {
            AdData adData = new AdData();
            adData.decode(jsonObject);
            // Macros in the decoded ad data are replaced using the application context before the
            // data is stored, so the processor holds the substituted values.
            MacroReplace.replaceMacro(ClientProperties.sApplicationContext, adData);
            ConfigProcessor configProcessor = getConfigProcessor(blockType, blockId);
            if (configProcessor != null) {
                configProcessor.setAdData(adData);
            } else {
                LogUtil.e(TAG, "dsp getPlatformStrategy configProcessor error!!!");
            }
            // The listener is told the block has finished even when no processor exists for the
            // type and the data was dropped.
            if (adConfigRequestListener != null) {
                adConfigRequestListener.onFinished(blockId);
            }

        }
    }

}
