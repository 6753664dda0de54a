/*
 * Serializable holder of three string lists: SearchTimes, SearchDatasource and SearchProperty.
 */
package com.fenbenia.hundredthousandplus.app.bean;

import java.io.Serializable;
import java.util.List;

public class SelectEntity implements Serializable {
    public List<String> SearchTimes;
    public List<String> SearchDatasource;
    public List<String> SearchProperty;
}
