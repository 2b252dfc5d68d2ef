package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** No server stand-in runs in this JVM: the init request cannot reach the server. */
@RunWith(RobolectricTestRunner.class)
public class InitOfflineTest {

    /** A device with no usable OAID: the game's retry of the failed init sends it again and is answered. */
    @Test
    public void failedRequestFailsInit() throws Exception {
        InitRun.init("00000000-0000-0000-0000-000000000000");
        assertEquals("[onInitFail: false]", InitRun.heard.toString());
        InitRun.init("00000000-0000-0000-0000-000000000000");
        assertEquals("[onInitFail: false]", InitRun.heard.toString());
    }
}
