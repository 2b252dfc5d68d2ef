/*
 * Covers refused permissions in mandatory mode. The hint dialog lists the refused kinds, and its
 * button opens the app's details settings with request code 1024. On the return from settings,
 * permissions are checked again, and init starts once all are granted. The third test calls
 * getPermissionHint directly to pin its wording for mixed, unknown and null lists. The first two
 * tests mark firstrun false first, so no privacy page comes before the permission request.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.provider.Settings;

import com.zensatra.GameRun;
import com.zensatra.fsqghbb.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PermissionRefusedTest {
    /**
     * The three permissions the game asks for; granting all of them is what lets init run after
     * the settings return.
     */
    private static final String[] ALL = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** A later run skips the privacy page; refused in mandatory mode: the hint, settings (1024), the return re-checks. */
    @Test
    public void refusedShowsTheHintAndTheReturnFromSettingsStartsTheGame() throws Exception {
        // commit writes the flag synchronously, so it is stored before launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("jzgame", Activity.MODE_PRIVATE).edit()
                .putBoolean("firstrun", false).commit();
        Activity activity = GameRun.launch().get();
        assertNull(GameRun.dialog(activity, "CenterWebViewDialog"));
        // Refusing the request makes the hint name both the phone and storage kinds.
        GameRun.answerPermissions(activity, false);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请在设置中授予电话权限、存储权限 ，否则游戏无法正常运行", shadowOf(hint).getMessage().toString());
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRun.idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " 1024", settings.intent.getAction() + " " + settings.requestCode);
        // No device init request yet: init waits until the permissions are granted.
        assertNull(SdkServer.last("sdk/device/init"));
        // Grant before delivering the result, because the return from settings checks the
        // permissions again. RESULT_CANCELED still leads to init, so the check goes by the grants,
        // not by the result code.
        GameRun.grantPermissions(ALL);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        GameRun.idleUntil(() -> !ShadowLog.getLogsForTag("MainActivity").isEmpty());
        // The game's callback logs under the MainActivity tag, so its first entry is init's
        // answer.
        assertEquals("onInitSuccess: {\"msg\":\"success\"}", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
    }

    /** A partial grant is handled like a denial: the hint names the refused kind, not the granted one. */
    @Test
    public void partialGrantHintNamesTheRefusedKind() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("jzgame", Activity.MODE_PRIVATE).edit()
                .putBoolean("firstrun", false).commit();
        Activity activity = GameRun.launch().get();
        // Both storage permissions are granted and only the phone one is refused.
        GameRun.answerPermissions(activity, Arrays.asList(ALL[1], ALL[2]));
        assertEquals("请在设置中授予电话权限 ，否则游戏无法正常运行",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Each refused kind is named once, in order; none known (or none at all) gives the plain text. */
    @Test
    public void hintNamesEachRefusedKindOnce() {
        SplashActivity splash = Robolectric.buildActivity(MainActivity.class).get();
        // Both storage permissions fold into one storage name, which comes first because a storage
        // permission is refused first. Camera, having no name, is left out.
        assertEquals("请在设置中授予存储权限、电话权限 ，否则游戏无法正常运行", splash.getPermissionHint(splash, Arrays.asList(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)));
        // A list with only unnamed permissions, or a null list, falls back to the generic text.
        assertEquals("获取权限失败，请手动授予权限", splash.getPermissionHint(splash,
                Collections.singletonList(Manifest.permission.CAMERA)));
        assertEquals("获取权限失败，请手动授予权限", splash.getPermissionHint(splash, null));
    }
}
