/*
 * Holds one followed source: id, order number, name, logo, description and type.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class FollowEntity {
    public long sourceid;
    public long ordersn;
    public String sourcename;
    public String sourcelogo;
    public String sourcedesc;
    public int type;
}
