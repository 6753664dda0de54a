/* Stand-in for the Trestle library's obfuscated builder class c.a (called by MyCommendAdapter): a span builder. */
package com.etiennelawlor.trestle.library.c;

import com.etiennelawlor.trestle.library.Span;

/** The same builder as Span.Builder, under the name the project calls. */
public class a extends Span.Builder {

    public a(String text) {
        super(text);
    }
}
