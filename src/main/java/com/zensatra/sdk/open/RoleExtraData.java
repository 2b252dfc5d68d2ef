/*
 * Mutable record of the role data the game submits, with dataType naming the event it reports.
 * Every field except dataType is a string, including levels and totals, so numbers arrive as text.
 * Nothing here checks that dataType is one of the five listed values.
 */
package com.zensatra.sdk.open;

/**
 * Role data the game submits. dataType: 1 select server, 2 create role, 3 enter game, 4 end tutorial, 5 level up.
 */
public class RoleExtraData {

    /**
     * dataType is a plain int, so an unset value reads as 0, which lies outside the listed 1 to 5;
     * for example, setDataType(3) marks an enter-game report.
     */
    private int dataType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String guild;
    private String vipLevel;
    /**
     * totalConSume and totalRecharge are kept as text, so any sum has to be parsed by whoever
     * reads them.
     */
    private String totalConSume;
    private String totalRecharge;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getGuild() {
        return guild;
    }

    public void setGuild(String guild) {
        this.guild = guild;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getTotalConSume() {
        return totalConSume;
    }

    public void setTotalConSume(String totalConSume) {
        this.totalConSume = totalConSume;
    }

    public String getTotalRecharge() {
        return totalRecharge;
    }

    public void setTotalRecharge(String totalRecharge) {
        this.totalRecharge = totalRecharge;
    }
}
