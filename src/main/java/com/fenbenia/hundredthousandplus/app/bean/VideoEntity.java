/*
 * Holds one video item: type, titlename, category, ids, title, source, logo, image and video URLs,
 * with its length and clicks kept as Strings.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class VideoEntity {
    public int type;
    public String titlename;
    public int videoctg;
    public long videosn;
    public long ordersn;
    public long sourceid;
    public String title;
    public String source;
    public String sourcelogo;
    public String imageurl;
    public String videourl;
    public String videolength;
    public String fullsource;
    public String clicks;
}
