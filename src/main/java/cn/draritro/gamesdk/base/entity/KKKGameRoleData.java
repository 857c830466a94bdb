/*
 * Carries one role report as a mutable bean. The game sets whichever fields it knows, and the rest
 * stay null. All twenty values are Strings, including levels, money, power and times. No number is
 * parsed or checked here, and the text is passed on exactly as given.
 */
package cn.draritro.gamesdk.base.entity;

/**
 * A role report from the game (create, login, level change).
 */
public class KKKGameRoleData {

    /**
     * Setters overwrite one field without clearing any other. A reused instance therefore keeps
     * its earlier values in every field that is not set again.
     */
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String vipLevel;
    /**
     * Kept as text: a caller passes something like "1200", and nothing here checks that it is
     * numeric.
     */
    private String userMoney;
    /**
     * roleCTime and roleLevelMTime are stored in whatever form the game supplies. No time format
     * or unit is enforced here.
     */
    private String roleCTime;
    private String roleLevelMTime;
    private String gender;
    private String professionId;
    private String profession;
    private String power;
    /**
     * The party fields are independent of one another. partyName may be set while partyId stays
     * null, and any of them may be left unset.
     */
    private String partyId;
    private String partyName;
    private String partyLevel;
    /**
     * fortLevel and petLevel are plain strings like the other levels, with no link to the
     * fortlevel and petlevel fields of the charge info.
     */
    private String fortLevel;
    private String petLevel;
    private String partyRoleId;
    private String partyRoleName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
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

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getUserMoney() {
        return userMoney;
    }

    public void setUserMoney(String userMoney) {
        this.userMoney = userMoney;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPartyLevel(String partyLevel) {
        this.partyLevel = partyLevel;
    }

    public void setFortLevel(String fortLevel) {
        this.fortLevel = fortLevel;
    }

    public void setPetLevel(String petLevel) {
        this.petLevel = petLevel;
    }

    public void setPartyRoleId(String partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    @Override
    public String toString() {
        // Lists all twenty fields in declaration order. Unset fields print as the word null.
        return "KKKGameRoleData{"
                + "roleId=" + roleId
                + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId
                + ", serverName=" + serverName
                + ", vipLevel=" + vipLevel
                + ", userMoney=" + userMoney
                + ", roleCTime=" + roleCTime
                + ", roleLevelMTime=" + roleLevelMTime
                + ", gender=" + gender
                + ", professionId=" + professionId
                + ", profession=" + profession
                + ", power=" + power
                + ", partyId=" + partyId
                + ", partyName=" + partyName
                + ", partyLevel=" + partyLevel
                + ", fortLevel=" + fortLevel
                + ", petLevel=" + petLevel
                + ", partyRoleId=" + partyRoleId
                + ", partyRoleName=" + partyRoleName
                + "}";
    }
}
