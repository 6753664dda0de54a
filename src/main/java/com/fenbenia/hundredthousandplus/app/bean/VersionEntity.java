/*
 * Holds the startup configuration: Android version, address and requirement strings, a server
 * string and the int showhongbao. It also holds an Ad with an image and two texts, search options
 * as a SelectEntity, and the news and video section lists.
 */
package com.fenbenia.hundredthousandplus.app.bean;

import java.util.List;

public class VersionEntity {
    public String androidversion;
    public String androidaddress;
    public String androidrequired;
    public String androidcheckversion;
    public String androiddescription;
    public String server;
    public int showhongbao;
    public Ad ad;
    public SelectEntity EnterpriseSectionInfo;
    public List<newsSection> newssection;
    public List<VideoSection> videosection;

    public static class Ad {
        public String adimageurl;
        public String adtext1;
        public String adtext2;
    }

    public static class VideoSection {
        public String name;
    }
}
