/*
 * Holds the text, keywords, phone number, device token, user id and image sizes of one submission,
 * behind getters and setters that store and return values unchanged. imagesizes has only a setter,
 * so it can be written but not read back through this class. No field is validated, and userid
 * stays 0 until set.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class ReleaseBrokenNewsEntity {
    private String contents;
    private String keywords;
    private String tel;
    private String devicetoken;
    private long userid;
    private String imagesizes;

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDevicetoken() {
        return devicetoken;
    }

    public void setDevicetoken(String devicetoken) {
        this.devicetoken = devicetoken;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public void setImagesizes(String imagesizes) {
        this.imagesizes = imagesizes;
    }
}
