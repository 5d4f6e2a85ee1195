/*
 * Base for a third-party banner platform. Its id is the appKey and block id joined by an
 * underscore. The lock records which of our blocks owns the platform at the moment. notifyStatus
 * stores each life code as the status and broadcasts it through PlatformStatusListener, tagged
 * with the owner and the id. While unlocked, that owner is null. Subclasses implement load and
 * show and call notifyStatus from their ad callbacks.
 */
package com.valretix.platform.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.bannertemp.IPlatform;
import com.valretix.bannertemp.PlatformStatusListener;

/**
 * A third-party banner block. While one of our blocks holds its lock, its life codes are sent
 * for that block.
 */
public abstract class BaseBannerPlatform implements IPlatform {

    protected String mAppKey;
    protected String mBlockId;
    private String mId;
    private String mLockOurBlockId;
    private int mStatus;

    public BaseBannerPlatform(String appKey, String appSecret, String blockId) {
        mAppKey = appKey;
        mBlockId = blockId;
        mId = generateId(appKey, blockId);
    }

    /**
     * For example, appKey "tt_app" with block "tt_status" gives "tt_app_tt_status", the id the
     * banner tests see in broadcasts.
     */
    public static String generateId(String appKey, String blockId) {
        return appKey + "_" + blockId;
    }

    @Override
    public String getId() {
        return mId;
    }

    /**
     * Replaces any earlier owner without checking it; unlock clears the owner.
     */
    public void lock(String ourBlockId) {
        mLockOurBlockId = ourBlockId;
    }

    public void unlock() {
        mLockOurBlockId = null;
    }

    public boolean isNoLocked() {
        return mLockOurBlockId == null;
    }

    public boolean isLockById(String ourBlockId) {
        // A null argument never matches, even while the platform is unlocked.
        return ourBlockId != null && ourBlockId.equals(mLockOurBlockId);
    }

    public String getLockOurBlockId() {
        return mLockOurBlockId;
    }

    /**
     * The last life code sent, LOAD_SUCCESSFUL when ready to show.
     */
    public int getStatus() {
        return mStatus;
    }

    protected void notifyStatus(int code) {
        mStatus = code;
        // The owner is read at send time, so a code sent after unlock goes out with a null block
        // id.
        PlatformStatusListener.get().notifyStatus(mLockOurBlockId, mId, code);
    }

    public abstract void load(Activity activity);

    public abstract void show(ViewGroup container, Activity activity);
}
