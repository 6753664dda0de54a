/* Stand-in for the UTDID library's obfuscated string utility com.ta.utdid2.a.a.h (absent from the served jar). */
package com.ta.utdid2.a.a;

public class h {

    /** True for null or the empty string. */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
