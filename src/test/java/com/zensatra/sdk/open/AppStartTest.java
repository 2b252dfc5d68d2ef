/*
 * Checks that the Robolectric-built application is the instance JZYXApplication exposes and that
 * starting it ran the GDT plugin's init before any other recorded GDTAction call.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.qq.gdt.action.GDTAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The manifest's Application starts and hands ApplicationOnCreate to the GDT plugin. */
    @Test
    public void applicationOnCreateReachesGdtPlugin() {
        JZYXApplication app = (JZYXApplication) RuntimeEnvironment.getApplication();
        assertSame(app, JZYXApplication.getApplication());
        // Index 0 must be the init call; the whole call list serves as the failure message.
        assertTrue(GDTAction.calls.toString(), GDTAction.calls.get(0).startsWith("GDTAction.init("));
    }
}
