/*
 * Keeps the banner platforms created from config for each of our blocks, along with their show
 * limits and the daily show counts stored through PrefUtil. createPlatforms must run for a block
 * before the getters return anything for it. It fills a shared BlockPlatformMap, so one platform
 * instance, keyed by app key and third block id, can be linked to several blocks.
 * getNoLockPlatforms and getReadyPlatforms filter a block's platforms by lock state, load status
 * and isNoOverLimit, while lock and unlock change which block holds a platform. increaseShowCount
 * and isNoOverLimit share per-platform count and day keys in preferences.
 */
package com.valretix.bannertemp.platform;

import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.bannertemp.PlatformStatusListener;
import com.valretix.bannertemp.bean.BannerPlatformBean;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.platform.banner.BaseBannerPlatform;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BannerPlatformContainer {

    private static final String TAG = "ValretixAds_" + BannerPlatformContainer.class.getSimpleName();


    /**
     * Shared by all blocks: a platform id maps to one instance however many blocks list it.
     */
    private BlockPlatformMap<BaseBannerPlatform> mBlockPlatformMap = new BlockPlatformMap<>();
    /**
     * Show limit per platform id, taken from the last config that listed it. 0 means no limit, and
     * a missing entry makes isNoOverLimit fail.
     */
    private Map<String, Integer> mPlatformIdToShowLimit = new HashMap<>();


    /**
     * Rebuilds one block's platform links from config. Instances are reused by id, new ones come
     * from BannerFactory, and with unlinkOthers ids no longer listed are unlinked from this block
     * only. A null block id or a null set does nothing; an empty set logs and keeps the old links.
     */
    public void createPlatforms(String ourBlockId,
                                Set<BannerPlatformBean> infoSet, boolean unlinkOthers) {
        if (TextUtils.isEmpty(ourBlockId) || infoSet == null) {
            return;
        } else if (infoSet.isEmpty()) {
            LogUtil.i(TAG, "There is no configuration information that can be used to create platforms");
            return;
        }

        // With unlinkOthers, this starts from a copy of every id linked to this block and strikes
        // each id the config still lists; whatever is left is unlinked below. Without it the set
        // stays empty, so no link is removed.
        Set<String> wrongRelationships = unlinkOthers ? mBlockPlatformMap.getPlatformIdsCopy(ourBlockId)
                : new HashSet<String>();
        // Examine config information.
        for (BannerPlatformBean info : infoSet) {
            String thirdName = info.getThirdName();
            String thirdAppKey = info.getThirdAppKey();
            String thirdAppSecret = info.getThirdAppSecret();
            String thirdBlockId = info.getThirdBlockId();

            // Lookup uses the same id the platform reports, so a platform already made for another
            // block is reused rather than created twice.
            BaseBannerPlatform platform = mBlockPlatformMap.getPlatformById(
                    generateId(thirdAppKey, thirdBlockId));
            if (platform == null) {
                platform = BannerFactory.get().createBanner(thirdName, thirdAppKey,
                        thirdAppSecret, thirdBlockId);
                // An unknown third name or a failed creation skips only this entry; the rest of
                // the set is still processed.
                if (platform == null) {
                    LogUtil.w(TAG, "Can't create platform " + thirdName);
                    continue;
                }
            }
            // Update the relationship
            if (wrongRelationships.contains(platform.getId())) {
                wrongRelationships.remove(platform.getId());
            }
            // Init showLimit config
            mPlatformIdToShowLimit.put(platform.getId(), info.getShowLimit());
            // Add or replace this platform to container.
            mBlockPlatformMap.putPlatform(ourBlockId, platform);
        }

        // Remove the relationship when it is unused.
        for (String platformId : wrongRelationships) {
            mBlockPlatformMap.removeRelationship(ourBlockId, platformId);
        }
    }

    /**
     * Null parts become empty strings before BaseBannerPlatform.generateId builds the id.
     */
    private String generateId(String appKey, String thirdBlockId) {
        return BaseBannerPlatform.generateId(appKey == null ? "" : appKey,
                thirdBlockId == null ? "" : thirdBlockId);
    }

    public BaseBannerPlatform getPlatform(String thirdId) {
        return mBlockPlatformMap.getPlatformById(thirdId);
    }

    public Set<BaseBannerPlatform> getPlatforms(String ourBlockId) {
        return mBlockPlatformMap.getPlatforms(ourBlockId);
    }

    public Set<BaseBannerPlatform> getNoLockPlatforms(String ourBlockId) {
        Set<BaseBannerPlatform> platforms = getPlatforms(ourBlockId);
        Set<BaseBannerPlatform> result = new HashSet<>();
        for (BaseBannerPlatform platform : platforms) {
            // A platform qualifies when no block holds it, or when this block holds it and it is
            // under its limit. One held by another block is left out. The limit is checked only in
            // the second case.
            if (platform.isNoLocked() ||
                    (platform.isLockById(ourBlockId) && isNoOverLimit(platform.getId()))) {
                result.add(platform);
            } else {
                LogUtil.d(TAG, platform.getId() + " had already been lock");
            }
        }
        return result;
    }

    /**
     * Ready means locked by this block, status LOAD_SUCCESSFUL and under the limit. The limit check
     * can send a report for each platform over its limit.
     */
    public Set<BaseBannerPlatform> getReadyPlatforms(String ourBlockId) {
        Set<BaseBannerPlatform> platforms = getPlatforms(ourBlockId);
        Set<BaseBannerPlatform> result = new HashSet<>();
        for (BaseBannerPlatform platform : platforms) {
            if (platform.isLockById(ourBlockId) &&
                    platform.getStatus() == PlatformStatusListener.LOAD_SUCCESSFUL &&
                    isNoOverLimit(platform.getId())) {
                result.add(platform);
            }
        }
        return result;
    }

    public String getPlatformClassName(String platformId) {
        BaseBannerPlatform platform = mBlockPlatformMap.getPlatformById(platformId);
        // Returns an empty string, not null, for an unknown id; receiveLoadStatus puts it into log
        // text.
        return platform == null ? "" : platform.getClass().getSimpleName();
    }


    private boolean isNoOverLimit(String platformId) {
        boolean isNoOverLimit = false;
        // Example: limit 3 with a stored count of 3 fails and sends a report, while a count of 2
        // passes. Limit 0 passes without reading preferences.
        Integer limit = mPlatformIdToShowLimit.get(platformId);
        if (limit == null) {
            LogUtil.e(TAG, "No showLimit config [id=" + platformId + "]");
        } else if (limit == 0) {
            isNoOverLimit = true;
        } else {
            // Resets the count on a new day but does not write the day stamp. Only
            // increaseShowCount writes it, so the count stays zero until the next show.
            if (isNextDay(platformId)) {
                PrefUtil.putInt(generateCountKey(platformId), 0);
            }

            int showCount = PrefUtil.getInt(generateCountKey(platformId), 0);
            if (showCount < limit) {
                isNoOverLimit = true;
            }
            if (!isNoOverLimit) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setBlockId(getPlatform(platformId).getLockOurBlockId())
                        .setEventType("1706");
                ReportHelper.getInstance().reportBanner(builder);
                LogUtil.i(TAG, "Platform showLimit no pass [id=" + platformId + "]");
            }
        }
        return isNoOverLimit;
    }

    private boolean isNextDay(String platformId) {
        int currentTime = getTimeStamp();
        int oldTime = PrefUtil.getInt(generateTimeKey(platformId), 0);
        // Any difference counts as a new day, including the default 0 when no stamp was ever
        // written.
        return currentTime != oldTime;
    }

    /**
     * Counts only when a nonzero limit is set. On a new day the stored count is reset first; the
     * day is stamped before counting, so the next isNextDay check keeps this count.
     */
    public void increaseShowCount(String platformId) {
        Integer limit = mPlatformIdToShowLimit.get(platformId);
        if (limit != null && limit != 0) {
            if (isNextDay(platformId)) {
                PrefUtil.putInt(generateCountKey(platformId), 0);
            }
            PrefUtil.putInt(generateTimeKey(platformId), getTimeStamp());
            PrefUtil.putInt(generateCountKey(platformId),
                    PrefUtil.getInt(generateCountKey(platformId), 0) + 1);
        }
    }


    private String generateCountKey(String platformId) {
        return platformId + "ShowCount";
    }

    private String generateTimeKey(String platformId) {
        return platformId + "TimeKey";
    }

    private int getTimeStamp() {
        // Calendar months are zero-based. Example: 5 March gives 2 * 100 + 5 = 205. The year is
        // not part of the value.
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);
        return month * 100 + date;
    }


    public void lock(String ourBlockId, String platformId) {
        BaseBannerPlatform platform = mBlockPlatformMap.getPlatformById(platformId);
        // Locks only a platform that exists, is linked to this block and is held by no block;
        // otherwise it logs and leaves the platform as it is.
        if (platform == null || !mBlockPlatformMap.getPlatformIdsCopy(ourBlockId).contains(platformId) ||
                !platform.isNoLocked()) {
            LogUtil.w(TAG, "Can't lock " + platformId);
            return;
        }
        platform.lock(ourBlockId);
    }

    public void unlock(String platformId) {
        BaseBannerPlatform platform = mBlockPlatformMap.getPlatformById(platformId);
        if (platform != null) {
            platform.unlock();
        } else {
            LogUtil.w(TAG, "platform is null");
        }
    }
}
