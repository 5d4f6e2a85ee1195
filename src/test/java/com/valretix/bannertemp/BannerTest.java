/*
 * Robolectric tests of the banner path through BannerStrategy against the stub config server. They
 * cover fetching and reusing the config, load and show callbacks, the daily show limit, status
 * broadcasts to subscribers, Prior and Normal platform choice, and the failure codes. A Listener
 * turns every callback into a string in events. The load and show helpers clear events first, so
 * each assertion sees only that call's callbacks.
 */
package com.valretix.bannertemp;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valretix.SdkTestBase;
import com.valretix.ValretixBannerAd;
import com.valretix.bannertemp.bean.BannerPlatformBean;
import com.valretix.bannertemp.config.BannerConfigProcessor;
import com.valretix.bannertemp.strategy.BannerChooseStrategy;
import com.valretix.core.ClientProperties;
import com.valretix.core.config.AdConfigAnalysis;
import com.valretix.platform.banner.BaseBannerPlatform;
import com.valretix.platform.banner.ToutiaoBanner;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Banner load, show, limits and the status broadcast, through BannerStrategy.
 */
public class BannerTest extends SdkTestBase {

    /**
     * One shared singleton, so a block loaded in one test may still be loaded in a later test;
     * each test uses its own block names.
     */
    private final BannerStrategy strategy = BannerStrategy.getInstance();

    private final Listener listener = new Listener();

    /**
     * Records each callback as its kind, block and, for failures, its code. onAdError records the
     * code without the message.
     */
    private class Listener implements ValretixBannerAd.AdLoadListener, ValretixBannerAd.AdInteractionListener {
        @Override
        public void onAdLoaded(String ourBlockId) {
            events.add("loaded " + ourBlockId);
        }

        @Override
        public void onAdLoadFailed(String ourBlockId, int errorCode, String msg) {
            events.add("loadFailed " + ourBlockId + " " + errorCode + " " + msg);
        }

        @Override
        public void onAdClicked(String ourBlockId) {
            events.add("clicked " + ourBlockId);
        }

        @Override
        public void onAdDisplay(String ourBlockId) {
            events.add("display " + ourBlockId);
        }

        @Override
        public void onAdClose(String ourBlockId) {
            events.add("close " + ourBlockId);
        }

        @Override
        public void onAdError(String ourBlockId, int errorCode, String msg) {
            events.add("error " + ourBlockId + " " + errorCode);
        }
    }

    /** Loads the block and returns the first answer, after the looper has run dry. */
    private String load(String block) throws InterruptedException {
        // Cleared first, so the answer returned is this load's.
        events.clear();
        strategy.initAndLoad(block, activity, listener);
        // Waits for the first answer. It then idles the looper once more, so a second, unexpected
        // callback would also land in events for the caller to check.
        idleUntilEvents(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return events.get(0);
    }

    private FrameLayout show(String block) {
        // Callers read events right after this returns, so the show callbacks these tests expect
        // arrive during chooseAndShow.
        events.clear();
        FrameLayout container = new FrameLayout(activity);
        strategy.chooseAndShow(block, container, activity, listener);
        return container;
    }

    private static String bannerTitle(FrameLayout container) {
        // The banner's view is child 0 of the container, with its title as text. Child 1 is the
        // close control the tests click.
        return ((TextView) container.getChildAt(0)).getText().toString();
    }

    private static void expireConfig() {
        // Clears the global config on the processor getConfigProcessor(7, null) returns. The next
        // banner load then fetches the config again.
        AdConfigAnalysis.getInstance().getConfigProcessor(7, null).setGlobalConfig(null);
    }

    @Test
    public void initAndLoadFetchesTheConfigOnceAndLoadsTheBlock() throws Exception {
        // With the config expired, the first load fetches it and the second reuses it, so the
        // server sees exactly one query.
        expireConfig();
        assertEquals("loaded load_block", load("load_block"));
        assertEquals("loaded load_block", load("load_block"));

        assertEquals(1, server.getConfigQueries().size());
        // The second load cleared events, so this shows it produced one answer only.
        assertEquals(Arrays.asList("loaded load_block"), events);
        assertTrue(strategy.isLoadSuccessful("load_block"));
    }

    @Test
    public void chooseAndShowShowsTheBannerAndReportsClickAndClose() throws Exception {
        load("show_block");
        FrameLayout container = show("show_block");
        assertEquals("tt_show", bannerTitle(container));
        // Clicks the banner and then its close control, giving display, click and close in that
        // order.
        container.getChildAt(0).performClick();
        container.getChildAt(1).performClick();

        assertEquals(Arrays.asList("display show_block", "clicked show_block", "close show_block"), events);
        // Closing takes the banner out of the container and leaves the block not ready, so it can
        // load again.
        assertEquals(0, container.getChildCount());
        assertFalse(strategy.isLoadSuccessful("show_block"));
        assertEquals("loaded show_block", load("show_block"));
    }

    @Test
    public void theShowNumberAndTheImpressionLimitStopABlockForTheDay() throws Exception {
        // isOverLimit is checked before and after one display. In the test config, one show is
        // enough to reach this block's limit for the day.
        BannerConfigProcessor configProcessor = new BannerConfigProcessor();
        load("limit_block");
        assertFalse(configProcessor.isOverLimit("limit_block"));
        show("limit_block");
        assertEquals(Arrays.asList("display limit_block"), events);
        assertTrue(configProcessor.isOverLimit("limit_block"));

        // Once over the limit, load fails with -1 and "Unknown error!", and show reports error
        // 1001.
        assertEquals("loadFailed limit_block -1 Unknown error!", load("limit_block"));
        assertFalse(strategy.isLoadSuccessful("limit_block"));
        show("limit_block");
        assertEquals(Arrays.asList("error limit_block 1001"), events);
    }

    @Test
    public void subscribersSeeEveryLoadAndShowCode() throws Exception {
        List<String> codes = new ArrayList<>();
        PlatformStatusListener.IReceiver receiver = new PlatformStatusListener.IReceiver() {
            @Override
            public void receiveLoadStatus(PlatformStatusListener.StatusBean bean) {
                codes.add(bean.getOurBlockId() + " " + bean.getPlatformId() + " " + bean.getLifeCode());
            }

            @Override
            public void receiveShowStatus(PlatformStatusListener.StatusBean bean) {
                receiveLoadStatus(bean);
            }
        };
        // Unsubscribed in finally, so the receiver is removed even if load or show throws and
        // later tests don't see it.
        PlatformStatusListener.get().subscribe(receiver);
        try {
            load("status_block");
            FrameLayout container = show("status_block");
            container.getChildAt(0).performClick();
            container.getChildAt(1).performClick();
        } finally {
            PlatformStatusListener.get().unSubscribe(receiver);
        }
        // Five codes in order for one load, display, click and close. Each is tagged with the
        // block and the platform id "tt_app_tt_status".
        assertEquals(Arrays.asList("status_block tt_app_tt_status 10", "status_block tt_app_tt_status 11",
                "status_block tt_app_tt_status 13", "status_block tt_app_tt_status 15",
                "status_block tt_app_tt_status 16"), codes);
    }

    @Test
    public void thePriorPickWinsWhileReadyElseNormal() throws Exception {
        // Expired first, so mixed_block's load fetches the config that fallback_block then reuses.
        expireConfig();
        // mixed_block also lists a platform that has no app info: it is skipped.
        load("mixed_block");
        // With both ready, the Prior platform's banner is the one shown.
        assertEquals("tt_prior", bannerTitle(show("mixed_block")));
        // Loaded on the still valid config: its Prior platform is refused, its Normal one shows.
        assertEquals("loaded fallback_block", load("fallback_block"));
        assertEquals("tt_fallback", bannerTitle(show("fallback_block")));
        // Both blocks were served by a single config fetch.
        assertEquals(1, server.getConfigQueries().size());
    }

    private static BannerPlatformBean bean(BannerChooseStrategy.Type type, String thirdBlockId, int priority, double rate) {
        // A Toutiao bean with the given type, third-party block id, priority and rate; the keys
        // and the last field are fixed test values.
        BannerPlatformBean bean = new BannerPlatformBean(type, "Toutiao", "k", "s", thirdBlockId, 0);
        bean.setPriority(priority);
        bean.setProbability(rate);
        return bean;
    }

    @Test
    public void priorPicksTheLowestIndexAndNormalPicksByRate() {
        BaseBannerPlatform first = new ToutiaoBanner("k", "s", "first");
        BaseBannerPlatform second = new ToutiaoBanner("k", "s", "second");
        Set<BaseBannerPlatform> both = new HashSet<>(Arrays.asList(first, second));
        BannerChooseStrategy.Strategy prior = BannerChooseStrategy.Factory.createStrategy(BannerChooseStrategy.Type.Prior);
        // Between priorities 2 for first and 1 for second, Prior picks second, the lower number.
        prior.refreshConfig(new HashSet<>(Arrays.asList(bean(BannerChooseStrategy.Type.Prior, "first", 2, 0),
                bean(BannerChooseStrategy.Type.Prior, "second", 1, 0))));
        assertSame(second, prior.choose(both));

        BannerChooseStrategy.Strategy normal = BannerChooseStrategy.Factory.createStrategy(BannerChooseStrategy.Type.Normal);
        // A Normal config that names only first can't pick from a set holding only second, so
        // choose returns null.
        normal.refreshConfig(Collections.singleton(bean(BannerChooseStrategy.Type.Normal, "first", 0, 0.9)));
        assertNull(normal.choose(Collections.singleton(second)));
        normal.refreshConfig(Collections.singleton(bean(BannerChooseStrategy.Type.Normal, "second", 0, 0.1)));
        // The bounds expect first to win about nine in ten draws, roughly 900 of 1000. The 800 to
        // 980 range leaves room for chance.
        int firstPicks = 0;
        for (int i = 0; i < 1000; i++) {
            firstPicks += normal.choose(both) == first ? 1 : 0;
        }
        assertTrue("first picked " + firstPicks + " of 1000", firstPicks > 800 && firstPicks < 980);
    }

    @Test
    public void failuresReachTheLoadAndShowListeners() throws Exception {
        // Showing a block that never loaded reports error 1001, with no load callback.
        show("never_loaded_block");
        assertEquals(Arrays.asList("error never_loaded_block 1001"), events);
        // A refused block fails with 1001 and "No AD.", while a block missing from the config
        // fails with -1 and "Unknown error!".
        assertEquals("loadFailed refused_block 1001 No AD.", load("refused_block"));
        assertEquals("loadFailed unknown_block -1 Unknown error!", load("unknown_block"));

        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network and the config still cached, load fails with 3002. Once the
        // config is expired, the config request itself fails with 500100.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("loadFailed load_block 3002 Network interrupted.", load("load_block"));
        expireConfig();
        assertEquals("loadFailed load_block 500100 Network interrupted.", load("load_block"));
        // Puts back the network info saved above.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        ClientProperties.sServerUrl = null;
        // The config is still expired, so this load asks for it again. With no server URL, it
        // fails with 500100 and a null message.
        assertEquals("loadFailed load_block 500100 null", load("load_block"));
    }
}
