package com.fenbenia.hundredthousandplus.app.bean;

/** Server answer: success flag, payload, error text and paging cursors. */
public class ApiResult<T> {
    public boolean isSuccess;
    public T data;
    public String errorMessage;
    public long tag;
    public long maxsn;
    public long minsn;
}
