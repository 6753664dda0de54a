/*
 * Declares the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.fenbenia.hundredthousandplus;

public final class Permissions {
  public static final class MessagePermission {
    public static final String C2D_MESSAGE = "com.fenbenia.hundredthousandplus.permission.C2D_MESSAGE";
  }
}
