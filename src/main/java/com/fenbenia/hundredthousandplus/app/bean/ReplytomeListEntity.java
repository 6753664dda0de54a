/*
 * Serializable wrapper around one list of DetailCommendEntity that is set only by the constructor.
 * The getter returns that same list object, not a copy, so changes made through it show in the
 * wrapper.
 */
package com.fenbenia.hundredthousandplus.app.bean;

import java.io.Serializable;
import java.util.List;

public class ReplytomeListEntity implements Serializable {
    private List<DetailCommendEntity> replytomeList;

    public ReplytomeListEntity(List<DetailCommendEntity> replytomeList) {
        this.replytomeList = replytomeList;
    }

    public List<DetailCommendEntity> getReplytomeList() {
        return replytomeList;
    }
}
