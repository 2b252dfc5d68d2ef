/*
 * Checks where role data goes. For a logged-in player, submitExtraData with dataType 5 calls the
 * GDT level-up event, sends the role to user/rd, stores the role id on the user and asks for the
 * levelup popup. A second test calls GDTAdvert.submitGameInfo directly for dataTypes 0 through 6.
 * It pins which GDT event each type makes, in call order, using GDTAction's recorded calls.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qq.gdt.action.GDTAction;
import com.zensatra.GameRun;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.plugin.gdt.GDTAdvert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RoleDataTest {

    /** A logged-in player's level-up reaches the server, the GDT plugin and the level-up popup. */
    @Test
    public void roleDataRunsToServerAnalyticsAndPopup() throws Exception {
        Player.loggedIn("roles");
        String uid = JZInfo.getInstance().getUserInfo().getUid();
        RoleExtraData role = new RoleExtraData();
        role.setDataType(5);
        role.setServerID("s1");
        role.setServerName("server1");
        role.setRoleID("r1");
        role.setRoleName("hero");
        role.setRoleLevel("12");
        role.setGuild("g1");
        role.setVipLevel("2");
        JZYXSDK.submitExtraData(role);
        // The GDT call is checked before any idling, so it has to happen synchronously inside
        // submitExtraData.
        assertTrue(GDTAction.calls.toString(), GDTAction.calls.contains("ActionUtils.onUpdateLevel(12)"));

        // The popup request is waited on, then the checks read the newest user/rd request
        // SdkServer recorded.
        GameRun.idleUntil(() -> Player.request("sdk/popups", "event_name", "levelup") != null);
        Map<String, String> sent = SdkServer.last("user/rd").params;
        // Name and expected value pairs; roletype carries the dataType, 5 here.
        String[] expected = {"uid", uid, "gid", "1001", "sid", "s1", "sname", "server1", "roleid", "r1",
                "rolename", "hero", "rolelevel", "12", "roletype", "5", "guild", "g1", "viplevel", "2"};
        for (int i = 0; i < expected.length; i += 2) {
            // The param name is the assertion message, so a failure says which field differs.
            assertEquals(expected[i], expected[i + 1], sent.get(expected[i]));
        }
        assertEquals("r1", JZInfo.getInstance().getUserInfo().getRoleid());
        assertEquals("r1", Player.request("sdk/popups", "event_name", "levelup").params.get("role_id"));
    }

    /** The GDT plugin's game event for each dataType: 1 to 5 have one, others none. */
    @Test
    public void gdtEventPerDataType() {
        GDTAdvert gdt = new GDTAdvert();
        // Clearing first leaves only this loop's calls in the list compared below.
        GDTAction.calls.clear();
        // Types 0 and 6 add no entry, so seven submissions give five calls. Types 1, 3 and 4 each
        // give a quest finish with their own number, 2 gives role creation by name, and 5 gives a
        // level-up by level.
        for (int type = 0; type <= 6; type++) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("dataType", type);
            data.put("RoleName", "hero");
            data.put("RoleLevel", "12");
            gdt.submitGameInfo(RuntimeEnvironment.getApplication(), data, null);
        }
        assertEquals(Arrays.asList(
                "ActionUtils.onQuestFinish(1, game_event, select_server, 0, 选服, true)",
                "ActionUtils.onCreateRole(hero)",
                "ActionUtils.onQuestFinish(3, game_event, enter_game, 0, 进入游戏, true)",
                "ActionUtils.onQuestFinish(4, game_event, end_course, 0, 结束教程, true)",
                "ActionUtils.onUpdateLevel(12)"), GDTAction.calls);
    }
}
