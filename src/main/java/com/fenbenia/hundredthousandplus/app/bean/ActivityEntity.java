/*
 * Plain holder of one activity item: numeric identifiers, display strings, two int flags and a
 * nested Ext of three double amounts. It has no logic and no validation, and ext stays null until
 * assigned.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class ActivityEntity {
    public long activitysn;
    public long newssn;
    public long ordersn;
    public long sourceid;
    public String title;
    public String source;
    public String sourcelogo;
    public String newsurl;
    public String imageurl;
    public String clicks;
    public int showownpage;
    public int status;
    public Ext ext;

    public static class Ext {
        public double totalmoney;
        public double forwarding;
        public double clicking;
    }
}
