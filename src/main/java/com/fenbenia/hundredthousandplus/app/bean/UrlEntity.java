/*
 * Holds a url string, a String id and an int type.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class UrlEntity {
    public String url;
    public String id;
    public int type;
}
