/*
 * Holds an int number, a list of InviteSettingEntity entries, and an avatar, nickname and creation
 * date.
 */
package com.fenbenia.hundredthousandplus.app.bean;

import java.util.List;

public class InvitationAwardEntity {
    public int number;
    public List<InviteSettingEntity> invitesettinglist;
    public String avatar;
    public String nickname;
    public String createddate;
}
