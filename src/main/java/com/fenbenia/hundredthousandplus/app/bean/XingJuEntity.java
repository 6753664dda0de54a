/*
 * Holds two lists of VideoEntity: hotlist and recommendlist.
 */
package com.fenbenia.hundredthousandplus.app.bean;

import java.util.List;

public class XingJuEntity {
    public List<VideoEntity> hotlist;
    public List<VideoEntity> recommendlist;
}
