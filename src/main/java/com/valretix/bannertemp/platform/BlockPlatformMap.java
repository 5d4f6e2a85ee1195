/*
 * Holds two maps: block id to the set of linked platform ids, and platform id to the one shared
 * instance. putPlatform fills both, while removeRelationship and removePlatform undo the links.
 * The getters return fresh sets, so callers can change them without touching the maps.
 */
package com.valretix.bannertemp.platform;

import android.support.annotation.NonNull;

import com.valretix.bannertemp.IPlatform;
import com.valretix.common.utils.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps our block ids to platform ids, and platform ids to platform instances.
 */

public class BlockPlatformMap<Platform extends IPlatform> {

    private static final String TAG = "ValretixAds_" + BlockPlatformMap.class.getSimpleName();


    private Map<String, Set<String>> ourBlockToPlatformId = new HashMap<>();
    private Map<String, Platform> platIdToPlatform = new HashMap<>();


    public void putPlatform(String ourBlockId, @NonNull Platform platform) {
        // The first instance stored for an id is kept; a later one with the same id only adds the
        // block link.
        if (platIdToPlatform.get(platform.getId()) == null) {
            platIdToPlatform.put(platform.getId(), platform);
        } else {
            LogUtil.d(TAG, platform.getId()+ " was been created");
        }
        if (ourBlockToPlatformId.get(ourBlockId) == null) {
            ourBlockToPlatformId.put(ourBlockId, new HashSet<String>());
        }
        ourBlockToPlatformId.get(ourBlockId).add(platform.getId());
    }

    public Set<Platform> getPlatforms(@NonNull String ourBlockId) {
        Set<Platform> platforms = new HashSet<>();
        Set<String> platformIds = ourBlockToPlatformId.get(ourBlockId);
        if (platformIds != null) {
            for (String platformId : platformIds) {
                Platform platform = platIdToPlatform.get(platformId);
                if (platform != null) {
                    platforms.add(platform);
                }
            }
        }
        return platforms;
    }


    /**
     * Returns a fresh set, so callers such as createPlatforms can remove ids from it while the
     * stored link set stays intact.
     */
    public Set<String> getPlatformIdsCopy(String ourBlockId) {
        Set<String> result = new HashSet<>();
        if (ourBlockToPlatformId.get(ourBlockId) != null) {
            result.addAll(ourBlockToPlatformId.get(ourBlockId));
        }
        return result;
    }

    public Set<Platform> getAllPlatforms() {
        return new HashSet<>(platIdToPlatform.values());
    }

    public Set<String> getAllOurBlockIds() {
        return new HashSet<>(ourBlockToPlatformId.keySet());
    }

    public void removePlatform(Platform platform) {
        Set<String> ourBlocks = ourBlockToPlatformId.keySet();
        for (String ourBlock : ourBlocks) {
            removeRelationship(ourBlock, platform.getId());
        }
        if (platIdToPlatform.get(platform.getId()) != null) {
            // The id stays as a key with a null value. getPlatforms skips it, getPlatformById
            // returns null, and a later putPlatform stores a new instance.
            platIdToPlatform.put(platform.getId(), null);
        }
    }

    public void removeRelationship(String ourBlockId, String platformId) {
        Set<String> platforms = ourBlockToPlatformId.get(ourBlockId);
        // Unknown blocks or ids are ignored. Removing the last id leaves an empty set for the
        // block.
        if (platforms == null || !platforms.contains(platformId))  {
            return;
        } else {
            platforms.remove(platformId);
        }
    }

    public Platform getPlatformById(String platformId) {
        return platIdToPlatform.get(platformId);
    }

}
