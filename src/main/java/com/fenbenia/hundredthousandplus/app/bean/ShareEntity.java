/*
 * Holds share text, image and counts; forwarding, clicking and surplusmoney are kept as Strings
 * here.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class ShareEntity {
    public String title;
    public String aword;
    public String imageurl;
    public String forwarding;
    public String clicking;
    public String surplusmoney;
    public String clicks;
}
