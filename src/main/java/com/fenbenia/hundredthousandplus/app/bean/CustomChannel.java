/*
 * Serializable holder of one custom channel's id, name, keywords, status and allowmodify value.
 */
package com.fenbenia.hundredthousandplus.app.bean;

import java.io.Serializable;

public class CustomChannel implements Serializable {
    public long customchannelid;
    public String channelname;
    public String keywords;
    public String status;
    public int allowmodify;
}
