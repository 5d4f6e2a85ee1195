/*
 * Tests AdConfigAnalysis syncs and ReportHelper reports against a local config server, reading
 * results from the shared events list. Each sync helper clears the list, starts one sync, idles
 * until one event exists and returns that event. Tests change ClientProperties.sAppKey or
 * sServerUrl between syncs to choose which answer the server gives. They then inspect the
 * ConfigProcessor for the block type.
 */
package com.valretix.core.config;

import com.valretix.SdkTestBase;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.core.ClientProperties;
import com.valretix.core.RequestCallback;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The config syncs of AdConfigAnalysis and the reports, against the server stand-in.
 */
public class ConfigSyncTest extends SdkTestBase {

    /**
     * Both outcomes become plain strings, so one assertEquals checks success and the error code
     * together; a code of -1 with a null message reads "error -1 null".
     */
    private final RequestCallback callback = new RequestCallback() {
        @Override
        public void onComplete(Object... extras) {
            events.add("complete");
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            events.add("error " + errorCode + " " + errorMsg);
        }
    };

    /**
     * The events list is cleared first, so index 0 is this sync's own outcome; the platform is
     * always "Toutiao".
     */
    private String syncAggregation(int blockType) throws InterruptedException {
        events.clear();
        AdConfigAnalysis.getInstance().syncAggregationConfig(blockType, "Toutiao", callback);
        idleUntilEvents(1);
        return events.get(0);
    }

    /**
     * The current sAppKey is passed through, so tests that swap the key change what this sync asks
     * for too; the completion id is recorded as "finished <id>".
     */
    private String syncConfig(int type, int blockType, String blockId) throws InterruptedException {
        events.clear();
        AdConfigAnalysis.getInstance().syncConfig(type, blockType, ClientProperties.sAppKey, blockId, "Toutiao", id -> events.add("finished " + id));
        idleUntilEvents(1);
        return events.get(0);
    }

    @Test
    public void aggregationSyncStoresTheServedConfig() throws Exception {
        assertEquals("complete", syncAggregation(2));

        ConfigProcessor processor = AdConfigAnalysis.getInstance().getConfigProcessor(2, "");
        assertEquals("tt_app", processor.getThirdPartyAppInfo().get("Toutiao").getThirdPartyAppkey());
        assertEquals("tt_load", processor.getThirdPartyBlockInfos().get("load_block").getConfigs().get(0).getThirdBlockId());
        // The first recorded /config query must contain these parameters in exactly this order.
        assertTrue(server.getConfigQueries().get(0).contains("type=2&blockType=2&appKey=test_app"));
    }

    @Test
    public void dspSyncStoresTheAdDataWithItsMacrosReplaced() throws Exception {
        assertEquals("finished native_1", syncConfig(1, 5, "native_1"));

        String clickUrl = AdConfigAnalysis.getInstance().getConfigProcessor(5, "native_1").getAdData().getValues().get("clickUrl");
        // The expected URL is built from the activity's package name and the app key test_app, so
        // any unreplaced placeholder fails the match.
        assertEquals("http://ads.test/c?pkg=" + activity.getPackageName() + "&key=test_app", clickUrl);
    }

    @Test
    public void withTheServerGoneOnlyBlockTypesWithACacheAreFilledFromTheLastGoodConfig() throws Exception {
        assertEquals("complete", syncAggregation(5));
        assertEquals("finished native_2", syncConfig(1, 5, "native_2"));
        // Failing aggregation syncs for block type 5 follow the good one, to show that an error
        // does not drop what was stored before.
        ClientProperties.sAppKey = "incomplete_app";
        assertEquals("error -1 null", syncAggregation(5));
        ClientProperties.sAppKey = "empty_list_app";
        assertEquals("error -1 null", syncAggregation(5));
        ClientProperties.sAppKey = "test_app";
        // With the server stopped and the in-memory config and ad data cleared below, any non-null
        // value afterwards can only come from what earlier good syncs kept.
        server.stop();
        ConfigProcessor processor = AdConfigAnalysis.getInstance().getConfigProcessor(5, "");
        processor.setGlobalConfig(null);
        processor.setAdData(null);

        assertEquals("complete", syncAggregation(5));
        assertNotNull(processor.getGlobalConfig());
        assertEquals("finished native_2", syncConfig(1, 5, "native_2"));
        assertEquals("dsp ad", processor.getAdData().getValues().get("title"));
        // Block type 7 was never synced successfully here, so there is nothing to fall back on and
        // the sync errors.
        assertEquals("error -1 null", syncAggregation(7));
    }

    @Test
    public void aBadOrIncompleteConfigIsAnErrorAndStoresNothing() throws Exception {
        // The processor is taken before any sync and the same object is checked at the end for
        // leftovers.
        ConfigProcessor processor = AdConfigAnalysis.getInstance().getConfigProcessor(4, "");
        ClientProperties.sAppKey = "incomplete_app";
        assertEquals("error -1 null", syncAggregation(4));
        // The per-block config sync still finishes while the aggregation for the same block type
        // fails.
        assertEquals("finished splash_2", syncConfig(2, 4, "splash_2"));
        ClientProperties.sAppKey = "bad_app";
        assertEquals("error -1 null", syncAggregation(4));
        ClientProperties.sAppKey = "no_such_app";
        assertEquals("error -1 null", syncAggregation(4));
        // A null server URL is one more failing case; after all four failures nothing may be
        // stored.
        ClientProperties.sServerUrl = null;
        assertEquals("error -1 null", syncAggregation(4));
        assertNull(processor.getGlobalConfig());
        assertTrue(processor.getThirdPartyAppInfo().isEmpty());
    }

    @Test
    public void reportsReachTheServerWithTheirEventAndAdType() throws Exception {
        // The splash report sets no adType, yet its body must carry adType 4 and the current
        // appKey.
        ReportHelper.getInstance().reportSplash(new ReportHelper.Builder().setEventType("05").setBlockId("splash_1"));
        ReportHelper.getInstance().postReport(new ReportHelper.Builder().setEventType("01").setSspType(2).setAdType(5));

        awaitReport("\"eventType\":\"05\"", "\"blockId\":\"splash_1\"", "\"adType\":4", "\"appKey\":\"test_app\"");
        awaitReport("\"eventType\":\"01\"", "\"sspType\":2", "\"adType\":5");
    }
}
