/*
 * Holds a source's name, logo URL and int type; here sourceid is a String, unlike the long
 * sourceid in other classes.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class NewsSource {
    public String sourceid;
    public String sourcename;
    public String logourl;
    public int type;
}
