/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class CommonEntity {
}
