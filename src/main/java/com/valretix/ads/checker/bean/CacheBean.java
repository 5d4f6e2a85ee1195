package com.valretix.ads.checker.bean;

/**
 * A platform's latest cache status, such as 加载, 就绪 or 失败.
 */
public class CacheBean {

    private String platformName;
    private String id;
    private String status;

    public CacheBean(String platformName, String id, String status) {
        this.platformName = platformName;
        this.id = id;
        this.status = status;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
