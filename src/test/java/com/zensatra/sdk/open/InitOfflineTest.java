package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** No server stand-in runs in this JVM: the init request cannot reach the server. */
@RunWith(RobolectricTestRunner.class)
public class InitOfflineTest {

    @Test
    public void failedRequestFailsInit() throws Exception {
        InitRun.init();
        assertEquals("[onInitFail: false]", InitRun.heard.toString());
    }
}
