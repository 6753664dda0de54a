/*
 * Holds two int values, qty and amount, and the boolean isture.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class InviteSettingEntity {
    public int qty;
    public int amount;
    public boolean isture;
}
