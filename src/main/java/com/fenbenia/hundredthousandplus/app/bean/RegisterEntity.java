/*
 * Holds a User record, a list of newsSection entries and an idcard string that User repeats. User
 * mixes identifier types: id is a String while userid is an int, and earnings is also a String.
 * Every field is public and is set without checks.
 */
package com.fenbenia.hundredthousandplus.app.bean;

import java.util.List;

public class RegisterEntity {
    public User user;
    public List<newsSection> sections;
    public String idcard;

    public static class User {
        public String id;
        public int userid;
        public String nickname;
        public String mobile;
        public String signature;
        public String avatar;
        public String invitecode;
        public String frominvitecode;
        public String account;
        public String realname;
        public String idcard;
        public String city;
        public String province;
        public String sex;
        public String weixinid;
        public String weiboid;
        public String qqid;
        public String earnings;
    }
}
