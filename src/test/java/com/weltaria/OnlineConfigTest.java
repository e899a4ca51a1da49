package com.weltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Main.await;

import android.content.Context;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.online.OnlineConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.OpsServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {

    private OpsServer ops;

    @Before
    public void setUp() throws Exception {
        ops = new OpsServer();
    }

    @After
    public void tearDown() {
        ops.stop();
    }

    @Test
    public void syncFetchesTheParametersOnceAndKeepsThem() throws Exception {
        ops.setParam("coins_per_level", "25");
        UserApp app = UserApp.curApp();
        OnlineConfigManager.initWithQueue(app, ops.newRequestQueue(app)).startOnlineSync();
        await(() -> "25".equals(OnlineConfigManager.getParam("coins_per_level")));
        String query = ops.getQueries().get(0);
        // The first query is expected to carry the app's umengId and package name.
        assertTrue(query, query.contains("\"umengId\":\"weltaria-game\""));
        assertTrue(query, query.contains("\"pkg\":\"com.weltaria.game\""));
        // a sync that succeeded waits 30 minutes, not 5 seconds, before the next one
        Thread.sleep(6000);
        // One query after the wait shows that no retry came after the successful sync;
        // BaseActivityHelper is expected to read the same synced value.
        assertEquals(1, ops.getQueries().size());
        assertEquals("25", BaseActivityHelper.getOnlineConfigParams("coins_per_level"));
    }

    @Test
    public void getParamReadsTheSavedParamsAndThenItsCache() {
        UserApp app = UserApp.curApp();
        OnlineConfigManager.initWithQueue(app, ops.newRequestQueue(app));
        // commit() writes synchronously, so the JSON is in preferences before getParam runs.
        app.getSharedPreferences(OnlineConfigManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(OnlineConfigManager.PREF_KEY, "{\"lives\":3}").commit();
        assertEquals("3", OnlineConfigManager.getParam("lives"));
        // A key the JSON lacks is expected to give an empty string rather than null.
        assertEquals("", OnlineConfigManager.getParam("missing"));
        app.getSharedPreferences(OnlineConfigManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(OnlineConfigManager.PREF_KEY, "{\"lives\":5,\"missing\":1}").commit();
        // The changed preferences are ignored: both the earlier value and the earlier empty answer
        // are expected to come from the cache filled by the first reads.
        assertEquals("3", OnlineConfigManager.getParam("lives"));
        assertEquals("", OnlineConfigManager.getParam("missing"));
    }
}
