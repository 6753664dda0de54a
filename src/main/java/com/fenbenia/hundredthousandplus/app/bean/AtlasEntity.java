/*
 * Holds a source's name, logo and comment count, with pictures that each pair an image URL with
 * the string aWord.
 */
package com.fenbenia.hundredthousandplus.app.bean;

import java.util.List;

public class AtlasEntity {
    public long sourceid;
    public String sourcename;
    public String logourl;
    public long comments;
    public List<Pic> picNewsList;

    public static class Pic {
        public String imageUrl;
        public String aWord;
    }
}
