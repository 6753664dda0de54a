/*
 * Holds a list of Keyword entries and a list of NewsSource entries. Each Keyword pairs its text
 * with two variants each of background, border and foreground colour strings.
 */
package com.fenbenia.hundredthousandplus.app.bean;

import java.util.List;

public class TagEntity {
    public List<Keyword> Keywords;
    public List<NewsSource> NewsSource;

    public static class Keyword {
        public String keyword;
        public String backgroundcolor1;
        public String backgroundcolor2;
        public String bordercolor1;
        public String bordercolor2;
        public String forecolor1;
        public String forecolor2;
    }
}
