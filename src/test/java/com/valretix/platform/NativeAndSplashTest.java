/*
 * Tests ToutiaoNative and ToutiaoSplashReflect on the Robolectric main looper. Listener callbacks
 * are written into the shared events list as "kind blockId [detail]". When nativeToShow or
 * splashToShow is set, the ready callback shows that ad in container straight away, so one idle
 * covers both load and show. idleFor moves the looper clock forward to run delayed work such as
 * the splash countdown. Status codes are asserted as plain numbers at each step.
 */
package com.valretix.platform;

import android.widget.FrameLayout;

import com.valretix.SdkTestBase;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.nativead.ToutiaoNative;
import com.valretix.platform.splash.ToutiaoSplashReflect;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native and splash ads through the Toutiao plugin.
 */
public class NativeAndSplashTest extends SdkTestBase {

    /** Set, the ad is shown from its ready signal, as a host may do. */
    private ToutiaoNative nativeToShow;
    /**
     * Null unless a test sets it; when set, onAdsReady shows it in container.
     */
    private ToutiaoSplashReflect splashToShow;
    /**
     * The view group that the ready callbacks show into; only tests that assign it use it.
     */
    private FrameLayout container;

    /**
     * Failures record the block id and the error constant, and the test asserts that text
     * directly.
     */
    private final InterstitialAdEventListener nativeListener = new InterstitialAdEventListener() {
        @Override
        public void onAdFailed(String blockId, ValretixAdsError error, String msg) {
            events.add("failed " + blockId + " " + error);
        }

        @Override
        public void onCacheReady(String blockId) {
            events.add("ready " + blockId);
            // Without this check, tests that never set nativeToShow would fail with a null pointer
            // on the ready callback.
            if (nativeToShow != null) {
                nativeToShow.show(activity, new NativeAdBeanPro(), container);
            }
        }
    };

    private final SplashAdListener splashListener = new SplashAdListener() {
        @Override
        public void onAdsReady(String blockId) {
            events.add("ready " + blockId);
            if (splashToShow != null) {
                // "tt_app" goes in as the app argument, and the ready block id is forwarded
                // unchanged.
                splashToShow.show(container, "tt_app", blockId);
            }
        }

        @Override
        public void onAdsPresent(String blockId) {
            events.add("present " + blockId);
        }

        @Override
        public void onAdsClick(String blockId) {
            events.add("click " + blockId);
        }

        @Override
        public void onAdsDismissed(String blockId, ValretixAds.FinishState finishState) {
            events.add("dismissed " + blockId + " " + finishState);
        }

        @Override
        public void onAdsFailure(String blockId, ValretixAdsError error, String msg) {
            events.add("failed " + blockId + " " + error);
        }
    };

    /**
     * Advances the main looper's fake clock by the given seconds, running every task that falls
     * due, delayed posts included.
     */
    private void idleFor(long seconds) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aNativeAdLoadsAndShowsInTheContainer() throws Exception {
        nativeToShow = new ToutiaoNative();
        container = new FrameLayout(activity);
        nativeToShow.preload(activity, "tt_app", "tt_feed", "tt_secret", "native_block", nativeListener);
        idleUntilEvents(1);
        assertEquals(Arrays.asList("ready native_block"), events);
        // After the ready event, this block's status is 2.
        assertEquals(2, nativeToShow.getStatusCode("native_block"));
        awaitReport("\"eventType\":\"05\"", "\"blockId\":\"native_block\"");

        // The latest toast text names the code id tt_feed, once for showing and once for clicking.
        assertEquals("广告tt_feed展示", ShadowToast.getTextOfLatestToast());
        // A click on the container itself counts as the ad's click.
        container.performClick();
        assertEquals("广告tt_feed被点击", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNativePreloadStartsOnlyFromIdleOrFailed() throws Exception {
        ToutiaoNative ad = new ToutiaoNative();
        // With an empty code id, the status stays 0, and the events list asserted later shows this
        // call recorded no event.
        ad.preload(activity, "tt_app", "", "tt_secret", "native_block", nativeListener);
        assertEquals(0, ad.getStatusCode("native_block"));
        // A code id of a single space does start a load, which fails after idling with
        // INTERNAL_ERROR and leaves status 4.
        ad.preload(activity, "tt_app", " ", "tt_secret", "native_block", nativeListener);
        idleUntilEvents(1);
        assertEquals(4, ad.getStatusCode("native_block"));

        // Three preloads of the same block follow, and only one ready event results, so the
        // repeated calls add no further ready events.
        ad.preload(activity, "tt_app", "tt_feed", "tt_secret", "native_block", nativeListener);
        ad.preload(activity, "tt_app", "tt_feed", "tt_secret", "native_block", nativeListener);
        idleFor(1);
        ad.preload(activity, "tt_app", "tt_feed", "tt_secret", "native_block", nativeListener);
        idleFor(1);
        assertEquals(Arrays.asList("failed native_block INTERNAL_ERROR", "ready native_block"), events);
        assertEquals(2, ad.getStatusCode("native_block"));
    }

    @Test
    public void aSplashAdLoadsShowsIsClickedAndEndsWithItsTime() throws Exception {
        splashToShow = new ToutiaoSplashReflect();
        container = new FrameLayout(activity);
        // splashToShow is set, so the ready callback shows the splash; two events (ready, then
        // present) arrive before this returns.
        splashToShow.preload(activity, "tt_app", "tt_secret", "tt_splash", "splash_block", splashListener);
        idleUntilEvents(2);
        assertEquals(2, splashToShow.getStatusCode("splash_block"));

        // Clicking the first child records a click event but does not end the ad.
        container.getChildAt(0).performClick();
        // Five seconds pass the countdown, so the dismissal reports COMPLETED and the status
        // becomes 3.
        idleFor(5);
        assertEquals(Arrays.asList("ready splash_block", "present splash_block", "click splash_block",
                "dismissed splash_block COMPLETED"), events);
        assertEquals(3, splashToShow.getStatusCode("splash_block"));
    }

    @Test
    public void aSplashShowsOnlyWhenReadyAndCanBeSkipped() throws Exception {
        ToutiaoSplashReflect splash = new ToutiaoSplashReflect();
        FrameLayout viewGroup = new FrameLayout(activity);
        // Showing before any preload adds no view and records no event.
        splash.show(viewGroup, "tt_app", "splash_block");
        splash.preload(activity, "tt_app", "tt_secret", " ", "splash_block", splashListener);
        idleUntilEvents(1);
        // Showing after a failed load also adds nothing, so the container stays empty.
        splash.show(viewGroup, "tt_app", "splash_block");
        assertEquals(Collections.singletonList("failed splash_block INTERNAL_ERROR"), events);
        assertEquals(4, splash.getStatusCode("splash_block"));
        assertEquals(0, viewGroup.getChildCount());

        events.clear();
        splash.preload(activity, "tt_app", "tt_secret", "tt_splash", "splash_block", splashListener);
        idleUntilEvents(1);
        splash.show(viewGroup, "tt_app", "splash_block");
        // The second child ends the ad as SKIPPED; the five-second idle afterwards adds no second
        // dismissal and no click event.
        viewGroup.getChildAt(1).performClick();
        idleFor(5);
        assertEquals(Arrays.asList("ready splash_block", "present splash_block", "dismissed splash_block SKIPPED"), events);
    }
}
