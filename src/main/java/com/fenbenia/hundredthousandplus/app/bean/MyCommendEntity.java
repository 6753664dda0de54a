/*
 * Pairs a comment's text and reply-to nickname with a NewEntity used without a type argument.
 */
package com.fenbenia.hundredthousandplus.app.bean;

public class MyCommendEntity {
    public String contents;
    public String replytonickname;
    public NewEntity news;
}
