/*
 * Runs one logged-in session through the floating icon's life: where it is attached and which
 * drawable it shows, hiding on pause and while the panel is open, drag-to-hide with a confirm
 * dialog, and its position after a login switch. Every step shares one activity, manager and icon,
 * so the order matters. The drag-to-hide step works only because "hide_time" is written to the
 * "jzyx_cache" preferences before the game launches.
 */
package com.zensatra.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zensatra.GameRun;
import com.zensatra.common.widget.HiddenAreaView;
import com.zensatra.common.widget.JzFloatLayout;
import com.zensatra.sdk.manager.FloatViewManager;
import com.zensatra.sdk.open.JZYXSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class FloatIconTest {

    /** The icon after login: pause/resume, a tap opens the panel, drag-to-hide, and a switch. */
    @Test
    public void floatingIconJob() throws Exception {
        // the player has had the icon for longer than hide_day; no red dots
        RuntimeEnvironment.getApplication().getSharedPreferences("jzyx_cache", 0).edit().putLong("hide_time", 1).commit();
        SdkServer.start();
        // Red dots are off and the personal count is 0, so the icon's dot stays INVISIBLE and does
        // not block the later drag-to-hide.
        SdkServer.settings.setProperty("reddot.is_show_red", "0");
        SdkServer.settings.setProperty("reddot.menus", "[{\"menu\":\"personal\",\"red_num\":0}]");
        ActivityController<? extends Activity> game = FloatRun.loggedIn("alice");
        Activity activity = game.get();
        FloatViewManager manager = FloatViewManager.getInstance(activity);
        JzFloatLayout icon = manager.getJzFloatLayout();
        // Visibility is read on the icon's parent, not the icon itself; that parent is a direct
        // child of the decor view.
        View floatView = (View) icon.getParent();
        assertSame(activity.getWindow().getDecorView(), floatView.getParent());
        assertEquals(FloatRun.drawable(activity, "jzyx_float_icon"), shadowOf(icon.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, floatView.getVisibility());
        assertEquals(View.INVISIBLE, manager.getTextView().getVisibility());
        // The starting position is kept so the final checks can show that switchLogin puts the
        // icon back exactly.
        float startX = icon.getX();
        float startY = icon.getY();

        // Pausing hides the icon's parent with GONE, and resuming shows it again.
        game.pause();
        assertEquals(View.GONE, floatView.getVisibility());
        game.resume();
        assertEquals(View.VISIBLE, floatView.getVisibility());

        // A DOWN and an UP at the same point, with no MOVE between them, count as a tap, which
        // opens the panel under the tag "tab_dialog".
        FloatRun.touch(icon, MotionEvent.ACTION_DOWN, 10, 30);
        FloatRun.touch(icon, MotionEvent.ACTION_UP, 10, 30);
        DialogFragment panel = (DialogFragment) GameRun.dialog(activity, "tab_dialog");
        assertNotNull(panel);
        assertEquals(View.GONE, floatView.getVisibility());
        panel.dismiss();
        // Idling lets the dismissal run before the icon's visibility is checked again.
        GameRun.idle();
        assertEquals(View.VISIBLE, floatView.getVisibility());

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The last child of the decor view is the hidden-area drop target, added after the icon's
        // parent.
        View target = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(HiddenAreaView.class, target.getClass());
        FloatRun.touch(icon, MotionEvent.ACTION_DOWN, 10, 30);
        FloatRun.touch(icon, MotionEvent.ACTION_MOVE, 100, 120);
        // A move of 90 by 90 pixels is already enough for the hidden area to show.
        assertEquals(View.VISIBLE, target.getVisibility());
        // Releasing far off at 1000,1000 asks for confirmation rather than hiding the icon at
        // once; the confirm label sits on the NEGATIVE button.
        FloatRun.touch(icon, MotionEvent.ACTION_MOVE, 1000, 1000);
        FloatRun.touch(icon, MotionEvent.ACTION_UP, 1000, 1000);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("点击确认隐藏，我将在下次游戏时回归", shadowOf(ask).getMessage());
        assertEquals("确认", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameRun.idle();
        assertEquals(View.GONE, floatView.getVisibility());
        // Unlike the earlier pause and resume, a confirmed hide survives a resume, so the icon
        // stays GONE.
        game.pause();
        game.resume();
        assertEquals(View.GONE, floatView.getVisibility());

        JZYXSDK.switchLogin();
        // A delta of 0 requires the exact starting coordinates.
        assertEquals(startX, icon.getX(), 0);
        assertEquals(startY, icon.getY(), 0);
    }
}
