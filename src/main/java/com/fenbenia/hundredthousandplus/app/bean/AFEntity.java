/*
 * Holds two public boolean flags, HasFavorate and HasAttention, with no behaviour.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class AFEntity {
    public boolean HasFavorate;
    public boolean HasAttention;
}
