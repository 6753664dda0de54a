/*
 * Holds share content: title, summary, image, link and the boolean istask.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class GetShareEntity {
    public String title;
    public String summary;
    public String imageurl;
    public String url;
    public boolean istask;
}
