/*
 * Holds one third-party banner platform's settings as built from config: strategy type,
 * third-party name, key, secret, block id, show limit, and a priority or a probability. Priority
 * and probability keep their -1 sentinels unless a positive value is set, so callers detect an
 * unset value by comparing with these constants.
 */
package com.valretix.bannertemp.bean;

import com.valretix.bannertemp.strategy.BannerChooseStrategy;

public class BannerPlatformBean {

    public static final int ILLEGAL_PRIORITY = -1;
    public static final double ILLEGAL_PROBABILITY = -1;

    /**
     * Stored show limit meaning no cap; the constructor maps any limit of zero or below to it.
     */
    public static final int SHOW_NO_LIMIT = 0;

    private BannerChooseStrategy.Type type;
    private int priority = ILLEGAL_PRIORITY;
    private double probability = ILLEGAL_PROBABILITY;
    private int showLimit;
    //third info
    private String thirdName;
    private String thirdAppKey;
    private String thirdAppSecret;
    private String thirdBlockId;

    public BannerPlatformBean(BannerChooseStrategy.Type type, String thirdName, String thirdAppKey, String thirdAppSecret
            , String thirdBlockId ,int showLimit) {
        this.type = type;
        this.thirdName = thirdName;
        this.thirdAppKey = thirdAppKey;
        this.thirdAppSecret = thirdAppSecret;
        this.thirdBlockId = thirdBlockId;
        // For example, a limit of -3 or 0 is stored as SHOW_NO_LIMIT, while 5 stays 5.
        this.showLimit = showLimit <= 0 ? SHOW_NO_LIMIT : showLimit;
    }

    public BannerChooseStrategy.Type getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        if(priority >0)
            this.priority = priority;
    }

    public double getProbability() {
        return probability;
    }

    public void setProbability(double probability) {
        if(probability > 0)
            this.probability = probability;
    }

    public String getThirdName() {
        return thirdName;
    }

    public String getThirdAppKey() {
        return thirdAppKey;
    }

    public String getThirdAppSecret() {
        return thirdAppSecret;
    }

    public String getThirdBlockId() {
        return thirdBlockId;
    }

    public int getShowLimit() {
        return showLimit;
    }
}
