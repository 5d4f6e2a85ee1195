/*
 * Holds one block type's parsed config: the global config, the app block list, third-party app and
 * block info, server info and the DSP ad data. The two third-party lists are turned into maps when
 * set, keyed by third-party name and by block id. Each set builds a new map, so entries from an
 * earlier list are dropped rather than merged.
 */
package com.valretix.core.config;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the config of one block type: the aggregation config's parts and the DSP ad.
 */
public abstract class ConfigProcessor {

    private GlobalConfig mGlobalConfig;
    /**
     * Protected and without a getter, so only subclasses read it.
     */
    protected List<AppBlockInfo> mAppBlockInfos;
    /**
     * Starts empty, so getThirdPartyAppInfo returns an empty map rather than null before any set.
     */
    private Map<String, ThirdPartyAppInfo> mThirdPartyAppInfo = new HashMap<>();
    private Map<String, ThirdPartyBlockInfo> mThirdPartyBlockInfos = new HashMap<>();
    private ServerInfo mServerInfo;
    private AdData mAdData;

    public GlobalConfig getGlobalConfig() {
        return mGlobalConfig;
    }

    public void setGlobalConfig(GlobalConfig globalConfig) {
        mGlobalConfig = globalConfig;
    }

    public void setAppBlockInfos(List<AppBlockInfo> appBlockInfos) {
        mAppBlockInfos = appBlockInfos;
    }

    /**
     * By third-party name.
     */
    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return mThirdPartyAppInfo;
    }

    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> thirdPartyAppInfos) {
        // If two entries share a third-party name, the later one in the list wins. A null list
        // throws a NullPointerException before anything is stored.
        mThirdPartyAppInfo = new HashMap<>();
        for (ThirdPartyAppInfo info : thirdPartyAppInfos) {
            mThirdPartyAppInfo.put(info.getThirdPartyName(), info);
        }
    }

    /**
     * By our block id.
     */
    public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return mThirdPartyBlockInfos;
    }

    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> thirdPartyBlockInfos) {
        // Works the same way as setThirdPartyAppInfos, but keys by getBlockId(); a duplicate block
        // id keeps the last entry.
        mThirdPartyBlockInfos = new HashMap<>();
        for (ThirdPartyBlockInfo info : thirdPartyBlockInfos) {
            mThirdPartyBlockInfos.put(info.getBlockId(), info);
        }
    }

    public void setServerInfo(ServerInfo serverInfo) {
        mServerInfo = serverInfo;
    }

    public AdData getAdData() {
        return mAdData;
    }

    public void setAdData(AdData adData) {
        mAdData = adData;
    }
}
