/*
 * Robolectric tests of the checker window FloatInfoView, which FloatInfoBuilder builds on the test
 * activity. The helpers find the window as the last view in the activity's WindowManager, then
 * read its column. Child 0 of the column holds the tab buttons, child 1 the app info text, and
 * child 2 the selected pane. The tests cover adding and removing the window, tab switching and tab
 * colours, the platform check list, per-platform cache rows, timed log lines, and the app info
 * with its config id.
 */
package com.valretix.ads.checker;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.valretix.SdkTestBase;
import com.valretix.ads.checker.bean.LogBean;
import com.valretix.ads.checker.view.FloatInfoBuilder;
import com.valretix.ads.checker.view.FloatInfoView;
import com.valretix.bannertemp.BannerStrategy;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checker window, its tabs and panes.
 */
public class CheckerWindowTest extends SdkTestBase {

    /**
     * Maps each platform name to a class to look up. The first class is on the test classpath and
     * the second is not, so one platform reads as integrated and the other as not.
     */
    private static final String CHECK_LIST =
            "{\"Toutiao\": \"com.bytedance.sdk.openadsdk.TTAdManager\", \"Other\": \"com.example.Missing\"}";

    /**
     * Reads every view the shadow window manager holds, including the host activity's own.
     */
    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(WindowManager.class))).getViews();
    }

    private FloatInfoView showWindow(FloatInfoBuilder builder) {
        // build() only creates the window; onShow is what adds it to the window manager.
        FloatInfoView window = builder.build();
        window.onShow();
        return window;
    }

    /** The window's column: the tab buttons, the app info, then the selected pane. */
    private ViewGroup column() {
        List<View> views = windowViews();
        // The window added last is taken to be the checker. Its first child is the column of tabs,
        // app info and pane.
        return (ViewGroup) ((ViewGroup) views.get(views.size() - 1)).getChildAt(0);
    }

    private String text(int index) {
        // Works only on column children that are TextViews, such as child 1 and the text panes at
        // child 2.
        return ((TextView) column().getChildAt(index)).getText().toString();
    }

    private void clickTab(int index) {
        ((ViewGroup) column().getChildAt(0)).getChildAt(index).performClick();
    }

    private void waitForText(int index, String part) throws InterruptedException {
        // Idles the main looper until the text appears, for panes that update from posted work.
        idleUntil(() -> text(index).contains(part));
    }

    @Test
    public void theWindowIsAddedOnceHiddenDismissedAndSwitchesTabs() {
        // The host's views are counted first, so the later checks are relative to what the
        // activity already holds.
        int hostViews = windowViews().size();
        FloatInfoView window = showWindow(new FloatInfoBuilder(activity).setCheckList(CHECK_LIST));
        // A second onShow on a window that is already showing must not add another view; the
        // assertion below checks for exactly one more.
        window.onShow();
        assertEquals(hostViews + 1, windowViews().size());
        View checkPane = column().getChildAt(2);

        clickTab(1);
        // Switching tabs replaces child 2 in place, so the column keeps three children: tabs, app
        // info, pane.
        assertEquals(3, column().getChildCount());
        View cachePane = column().getChildAt(2);
        clickTab(2);
        View logPane = column().getChildAt(2);
        // Each tab builds its own pane, so the three views differ from one another.
        assertTrue(checkPane != cachePane && cachePane != logPane && logPane != checkPane);
        View logTab = ((ViewGroup) column().getChildAt(0)).getChildAt(2);
        View checkTab = ((ViewGroup) column().getChildAt(0)).getChildAt(0);
        // After the log tab is clicked, it takes the blue background and the check tab goes back
        // to white.
        assertEquals(0xFF2095F2, ((ColorDrawable) logTab.getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) checkTab.getBackground()).getColor());

        // Hiding and showing again only toggles isShowing; the view count is not checked here.
        window.onHide();
        assertFalse(window.isShowing());
        window.onShow();
        assertTrue(window.isShowing());
        // Dismissing removes the window, so the count drops back to the host's own.
        window.onDismiss();
        assertEquals(hostViews, windowViews().size());
    }

    @Test
    public void theCheckTabSaysWhichPlatformsAreIntegrated() throws Exception {
        // setCheckList accepts a JSONObject or its string form, and both give the same lines.
        showWindow(new FloatInfoBuilder(activity).setCheckList(new JSONObject(CHECK_LIST)));
        assertTrue(text(2), text(2).contains("Toutiao 已接入"));
        assertTrue(text(2), text(2).contains("Other 未接入"));
        showWindow(new FloatInfoBuilder(activity).setCheckList(CHECK_LIST));
        assertTrue(text(2), text(2).contains("Toutiao 已接入") && text(2).contains("Other 未接入"));
        // Text that isn't JSON is reported in the pane instead of throwing.
        showWindow(new FloatInfoBuilder(activity).setCheckList("Toutiao=TTAdManager"));
        assertTrue(text(2), text(2).contains("不是有效的 JSON"));
    }

    @Test
    public void theCacheTabShowsOneRowPerPlatformWithItsLatestStatus() throws Exception {
        showWindow(new FloatInfoBuilder(activity));
        // The cache tab is opened before any load, so the rows must appear as statuses change.
        clickTab(1);
        // A null listener is allowed; the row still appears with the platform class, its id and
        // its state.
        BannerStrategy.getInstance().initAndLoad("cache_block", activity, null);
        waitForText(2, "ToutiaoBanner [tt_app_tt_cache] 就绪");
        // Loading the same block again should move its row back to the loading state.
        BannerStrategy.getInstance().initAndLoad("cache_block", activity, null);
        // Runs exactly one main-looper task, so the row is seen in its loading state before the
        // load finishes.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(text(2), text(2).contains("ToutiaoBanner [tt_app_tt_cache] 加载"));
        waitForText(2, "ToutiaoBanner [tt_app_tt_cache] 就绪");
        // In the test config, refused_block's platform has a blank block id, so its id is
        // "tt_app_" followed by a space.
        BannerStrategy.getInstance().initAndLoad("refused_block", activity, null);
        waitForText(2, "ToutiaoBanner [tt_app_ ] 失败");
        // Only two rows remain: the cache platform's reload updated its row instead of adding a
        // new one, and refused_block added one.
        assertEquals(2, text(2).split("\n").length);
    }

    @Test
    public void theLogTabAddsTimedLinesNewestLast() throws Exception {
        FloatInfoView window = showWindow(new FloatInfoBuilder(activity));
        clickTab(2);
        // receiveLog is called off the main thread. The lines appear only after waitForText idles
        // the main looper.
        Thread caller = new Thread(() -> {
            window.receiveLog(new LogBean("initAndLoad home_banner"));
            window.receiveLog(new LogBean("chooseAndShow home_banner"));
        });
        caller.start();
        caller.join();
        waitForText(2, "chooseAndShow");
        // Each line is a time as hours, minutes, seconds and milliseconds, a space, the message
        // and a newline, with the oldest first.
        assertTrue(text(2), text(2).matches(
                "\\d\\d:\\d\\d:\\d\\d\\.\\d{3} initAndLoad home_banner\n\\d\\d:\\d\\d:\\d\\d\\.\\d{3} chooseAndShow home_banner\n"));
    }

    @Test
    public void theAppInfoShowsTheAppAndTheConfigId() throws Exception {
        FloatInfoView window = showWindow(new FloatInfoBuilder(activity));
        // The config id arrives after the window is shown. The app info must then show it together
        // with the package name and the app key set by SdkTestBase.
        window.receiveConfigId("config-42");
        waitForText(1, "config-42");
        assertTrue(text(1), text(1).contains(activity.getPackageName()) && text(1).contains("test_app"));
    }
}
