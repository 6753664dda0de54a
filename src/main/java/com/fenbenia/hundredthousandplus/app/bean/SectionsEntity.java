/*
 * Stores title, index and flag from its constructor and has no setters. index has no getter, so
 * only title and flag can be read back.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class SectionsEntity {
    private String title;
    private int index;
    private String flag;

    public SectionsEntity(String title, int index, String flag) {
        this.title = title;
        this.index = index;
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }

    public String getFlag() {
        return flag;
    }
}
