package com.fenbenia.hundredthousandplus.app.bean;

/** Answer of the avatar upload; {@code tag} holds the new image URL. */
public class ApiResultImg {
    public boolean isSuccess;
    public String errorMessage;
    public String tag;
}
