package com.valretix.bannertemp.strategy;

import com.valretix.bannertemp.bean.BannerPlatformBean;
import com.valretix.platform.banner.BaseBannerPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * How a ready platform is chosen for a show: by Prior index or by Normal rate.
 */
public class BannerChooseStrategy {

    public enum Type {
        Prior,
        Normal
    }

    public interface Strategy {
        /**
         * Adds the beans, or replaces those of the same platform id.
         */
        void refreshConfig(Set<BannerPlatformBean> configs);

        /**
         * Returns null when no given platform has a bean this strategy can use.
         */
        BaseBannerPlatform choose(Set<BaseBannerPlatform> platforms);
    }

    public static class Factory {
        public static Strategy createStrategy(Type type) {
            return type == Type.Prior ? new PriorStrategy() : new NormalStrategy();
        }
    }

    /**
     * One strategy serves all blocks, so its beans are kept by platform id.
     */
    private abstract static class BeanStrategy implements Strategy {

        protected Map<String, BannerPlatformBean> mBeans = new HashMap<>();

        @Override
        public void refreshConfig(Set<BannerPlatformBean> configs) {
            for (BannerPlatformBean bean : configs) {
                mBeans.put(BaseBannerPlatform.generateId(bean.getThirdAppKey(), bean.getThirdBlockId()), bean);
            }
        }
    }

    /**
     * The platform with the lowest legal index.
     */
    private static class PriorStrategy extends BeanStrategy {
        @Override
        public BaseBannerPlatform choose(Set<BaseBannerPlatform> platforms) {
            BaseBannerPlatform chosen = null;
            int chosenPriority = 0;
            for (BaseBannerPlatform platform : platforms) {
                BannerPlatformBean bean = mBeans.get(platform.getId());
                if (bean != null && bean.getPriority() != BannerPlatformBean.ILLEGAL_PRIORITY
                        && (chosen == null || bean.getPriority() < chosenPriority)) {
                    chosen = platform;
                    chosenPriority = bean.getPriority();
                }
            }
            return chosen;
        }
    }

    /**
     * A platform at random, weighted by its probability.
     */
    private static class NormalStrategy extends BeanStrategy {

        private Random mRandom = new Random();

        @Override
        public BaseBannerPlatform choose(Set<BaseBannerPlatform> platforms) {
            List<BaseBannerPlatform> candidates = new ArrayList<>();
            double total = 0;
            for (BaseBannerPlatform platform : platforms) {
                BannerPlatformBean bean = mBeans.get(platform.getId());
                if (bean != null && bean.getProbability() != BannerPlatformBean.ILLEGAL_PROBABILITY) {
                    candidates.add(platform);
                    total += bean.getProbability();
                }
            }
            double point = mRandom.nextDouble() * total;
            for (BaseBannerPlatform platform : candidates) {
                point -= mBeans.get(platform.getId()).getProbability();
                if (point < 0) {
                    return platform;
                }
            }
            return candidates.isEmpty() ? null : candidates.get(candidates.size() - 1);
        }
    }
}
