package com.fenbenia.hundredthousandplus.app.bean;

/** Server answer with a second payload in {@code ext}. */
public class ApiResult2<T, E> {
    public boolean isSuccess;
    public T data;
    public E ext;
    public String errorMessage;
    public long maxsn;
    public long minsn;
}
