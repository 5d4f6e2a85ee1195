/*
 * Fluent holder for one Toutiao ad request. Each setter stores its value and returns this, so
 * calls chain.
 */
package com.valretix.platform.toutiao;

/**
 * What ToutiaoPlugin requests: the Toutiao code id and the ad's size and count.
 */
public class AdSlotBuilder {

    /**
     * Package-private so ToutiaoPlugin can read the fields directly.
     */
    String mCodeId;
    int mWidth;
    int mHeight;
    /**
     * One ad by default; splash and banner loads only ever pass the first ad returned to their
     * listeners.
     */
    int mAdCount = 1;
    boolean mSupportDeepLink;
    String mUserID;

    public AdSlotBuilder setCodeId(String codeId) {
        mCodeId = codeId;
        return this;
    }

    public AdSlotBuilder setImageAcceptedSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    public AdSlotBuilder setAdCount(int adCount) {
        mAdCount = adCount;
        return this;
    }

    public AdSlotBuilder setSupportDeepLink(boolean supportDeepLink) {
        mSupportDeepLink = supportDeepLink;
        return this;
    }

    public AdSlotBuilder setUserID(String userID) {
        mUserID = userID;
        return this;
    }
}
