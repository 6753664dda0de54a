/*
 * Pairs a float size with a String tag through plain getters and setters; size starts at 0 and tag
 * at null.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class TextSizeEntity {
    private float size;
    private String tag;

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
