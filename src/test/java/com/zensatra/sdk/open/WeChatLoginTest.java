/*
 * Runs a WeChat login. With gtype wxandroid from the server, the game starts WXEntryActivity for a
 * result. That activity registers the app id from its intent, then returns the code from WeChat's
 * answer. The game sends the code to auth/ar, logs in and starts the online heartbeat.
 * HeartBeatTest's helpers count the online heartbeats and the scheduled alarms.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zensatra.GameRun;
import com.zensatra.fsqghbb.wxapi.WXEntryActivity;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    /** With gtype wxandroid, login signs in through WeChat: WXEntryActivity's code goes to auth/ar; the heartbeat starts. */
    @Test
    public void loginThroughWeChat() throws Exception {
        SdkServer.start();
        // gtype is set before start so that init's answer makes login pick WeChat.
        SdkServer.settings.setProperty("gtype", "wxandroid");
        Activity game = GameRun.start();
        // Login starts WXEntryActivity asynchronously, so the test waits before taking the started
        // intent.
        GameRun.idleUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(WXEntryActivity.class.getName() + " 200 wx0000000000000000",
                started.intent.getComponent().getClassName() + " " + started.requestCode + " "
                        + started.intent.getStringExtra("appId"));

        // setup runs the activity's start, which registers the app id read from the intent's appId
        // extra.
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, started.intent).setup();
        assertEquals("wx0000000000000000", WXAPIFactory.getSentAppId());
        // newIntent delivers WeChat's answer, error code 0 plus the code; the activity then
        // finishes with result 200 and the code.
        wx.newIntent(new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0).putExtra(WXAPIFactory.EXTRA_CODE, "wxcode1"));
        ShadowActivity answered = shadowOf(wx.get());
        assertEquals("true 200 wxcode1", wx.get().isFinishing() + " " + answered.getResultCode() + " "
                + answered.getResultIntent().getStringExtra("code"));

        // Robolectric does not route one activity's result to another, so the game receives it
        // explicitly.
        shadowOf(game).receiveResult(started.intent, answered.getResultCode(), answered.getResultIntent());
        // Two heard messages: init's success, then login's.
        GameRun.idleUntil(() -> GameRun.heard().size() == 2);
        assertEquals("{\"code\":\"wxcode1\"}", SdkServer.last("auth/ar").params.get("params"));
        UserEntity user = JZInfo.getInstance().getUserInfo();
        assertTrue(user.getToken(), user.getToken().startsWith("tk"));
        assertEquals("onLoginSuccess: uid=" + user.getUid() + " token=" + user.getToken(), GameRun.heard().get(1));
        assertTrue(JZYXSDK.isLogin());
        GameRun.idleUntil(() -> HeartBeatTest.statuses("1") == 1);
        assertEquals("1 1", HeartBeatTest.statuses("1") + " " + HeartBeatTest.alarms(game).size());
    }
}
