/*
 * One class carries the fields of every item kind, so a field an item does not use keeps null or
 * 0. The type parameter E lets each caller fix the type of ext per list; when the class is used
 * raw, ext reads as Object. clicks, isstick and videolength are Strings, while comments, ups and
 * type are numbers.
 */
package com.fenbenia.hundredthousandplus.app.bean;

/** A feed item (news, video, ad, atlas, revelation); {@code ext} carries the extra part. */
public class NewEntity<E> {
    public long newssn;
    public long ordersn;
    public long sourceid;
    public long videosn;
    public String title;
    public String source;
    public String fullsource;
    public String sourcelogo;
    public String newsurl;
    public String videourl;
    public String imageurl;
    public String publishtime;
    public String category;
    public String keywords;
    public String flagtext;
    public String flagcolor;
    public String videolength;
    public String adimageurl;
    public String isstick;
    public String clicks;
    public long comments;
    public int ups;
    public int showownpage;
    public int videoctg;
    public int isclicks;
    public int type;
    public int piccount;
    public double adimagerate;
    public E ext;
}
