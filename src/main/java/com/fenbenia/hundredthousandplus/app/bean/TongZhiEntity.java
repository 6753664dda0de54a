/*
 * Groups three lists of DetailCommendEntity: replytomelist, praisemelist and systemmsglist.
 */
package com.fenbenia.hundredthousandplus.app.bean;

import java.util.List;

public class TongZhiEntity {
    public List<DetailCommendEntity> replytomelist;
    public List<DetailCommendEntity> praisemelist;
    public List<DetailCommendEntity> systemmsglist;
}
