package com.valretix.bannertemp.config;

import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.core.config.ConfigProcessor;
import com.valretix.core.helper.ShowLimitHelper;

public class BannerConfigContainer extends ConfigProcessor {

    /**
     * True while today's displays of the block are under its impression limit. A block without
     * info or with limit 0 has no limit.
     */
    public boolean impressionLimitNew(String ourBlockId) {
        if (mAppBlockInfos != null) {
            for (AppBlockInfo info : mAppBlockInfos) {
                if (info.getBlockId().equals(ourBlockId) && info.getImpressionLimit() > 0) {
                    return ShowLimitHelper.getShowCount(ourBlockId) < info.getImpressionLimit();
                }
            }
        }
        return true;
    }
}
