/*
 * Holds one item: title, links, source, image, clicks and ids. Its Ext carries the earning as a
 * String, and ext stays null until set.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class UserEarningEntity {
    public String title;
    public String aword;
    public String newsurl;
    public String source;
    public String sourcelogo;
    public String imageurl;
    public String clicks;
    public long newssn;
    public long ordersn;
    public long sourceid;
    public int showownpage;
    public Ext ext;

    public static class Ext {
        public String earning;
    }
}
