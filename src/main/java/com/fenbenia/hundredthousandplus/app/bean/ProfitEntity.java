/*
 * Holds earnings and balance, both as Strings rather than numbers.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class ProfitEntity {
    public String earnings;
    public String balance;
}
