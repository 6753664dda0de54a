/*
 * One ranking entry: avatar, nickname, and earnings as a double.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class RankingListEntity {
    public String avatar;
    public String nickname;
    public double earnings;
}
