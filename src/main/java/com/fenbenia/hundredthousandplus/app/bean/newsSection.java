package com.fenbenia.hundredthousandplus.app.bean;

import java.io.Serializable;

/** A home-page section: its name and its flag (kind of tab). */
public class newsSection implements Serializable {
    public String name;
    public String flag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
