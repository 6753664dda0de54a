/*
 * Holds everything one article page shows: the article as a NewEntity, its body as an ordered list
 * of Content blocks, comments, recommended items, user flags and advert settings. news and
 * recommendnews use NewEntity without a type argument, so their ext reads as Object. Content keeps
 * image fields and text-styling fields side by side, and isimage is an int, not a boolean.
 */
package com.fenbenia.hundredthousandplus.app.bean;

import java.util.List;

public class ArticleDetailMainEntity {
    public NewEntity news;
    public List<Content> newscontentlist;
    public List<DetailCommendEntity> commentlist;
    public List<NewEntity> recommendnews;
    public boolean hasfavorate;
    public boolean hasattention;
    public long hasup;
    public long hideoriginallink;
    public long showadvert;
    public int advertimagewidth;
    public int advertimageheight;
    public String adverturl;
    public String advertimageurl;
    public String adverttagtext;
    public String adsharedtitle;
    public String adshareddesc;
    public String adsharedimage;

    /** One paragraph or picture of the article body. */
    public static class Content {
        public int isimage;
        public int imagewidth;
        public int imageheight;
        public String imageurl;
        public int margintop;
        public int marginbottom;
        public String contents;
        public String fontcolor;
        public String fontsize;
        public float lineheight;
    }
}
