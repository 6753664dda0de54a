/*
 * Flat holder for optional extras from several kinds of answer, so any field that is not set keeps
 * null, or 0 for numbers. Several yes/no and count values, such as showhongbao, hasattention and
 * attentioncount, are Strings rather than booleans or numbers, and sourceid is a long.
 */
package com.fenbenia.hundredthousandplus.app.bean;

/** The {@code ext} part of feed items, red-packet answers, channel answers and revelation info. */
public class EXTEntity {
    public String contents;
    public String property;
    public String jingpinname;
    public String medianame;
    public String mediatype;
    public String channelname;
    public String statusname;
    public int status;
    public long customchannelrightid;
    public double forwarding;
    public double clicking;
    public String surplusmoney;
    public String showhongbao;
    public String hongbaotype;
    public String amount;
    public String newsid;
    public String showownpage;
    public int requiredverify;
    public String flag;
    public String attentioncount;
    public String revelationcount;
    public String hasattention;
    public long sourceid;
}
