/*
 * What the checker window takes in; CheckPlugin feeds receiveCacheStatus from banner cache events.
 */
package com.valretix.ads.checker.view;

import com.valretix.ads.checker.bean.CacheBean;
import com.valretix.ads.checker.bean.LogBean;

public interface IInfoView {
    void conveyInfo(int status, String info);

    void receiveCacheStatus(CacheBean cacheBean);

    void receiveConfigId(String configId);

    void receiveLog(LogBean logBean);
}
