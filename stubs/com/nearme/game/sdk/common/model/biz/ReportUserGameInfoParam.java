// Stand-in for the OPPO game center SDK's role report (com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam).
package com.nearme.game.sdk.common.model.biz;

import java.util.Map;

/**
 * Holds a role's report fields as given; toString joins all but ext into one line.
 */
public class ReportUserGameInfoParam {

    final String roleId;
    final String roleName;
    final int roleLevel;
    final String realmId;
    final String realmName;
    final String chapter;
    final Map<String, Number> ext;

    public ReportUserGameInfoParam(String roleId, String roleName, int roleLevel, String realmId, String realmName,
                                   String chapter, Map<String, Number> ext) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.realmId = realmId;
        this.realmName = realmName;
        this.chapter = chapter;
        this.ext = ext;
    }

    @Override
    public String toString() {
        return "role " + roleId + " " + roleName + " level " + roleLevel + " on " + realmId + " " + realmName + " (" + chapter + ")";
    }
}
