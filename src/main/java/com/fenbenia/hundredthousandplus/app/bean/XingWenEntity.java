/*
 * Holds a header image URL and three link strings: baikeurl, xingchengurl and weibourl.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class XingWenEntity {
    public String headerimage;
    public String baikeurl;
    public String xingchengurl;
    public String weibourl;
}
