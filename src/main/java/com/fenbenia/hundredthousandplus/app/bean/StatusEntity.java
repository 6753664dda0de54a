/*
 * Pairs a status name with its contents text, with no logic.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class StatusEntity {
    public String statusName;
    public String contents;
}
