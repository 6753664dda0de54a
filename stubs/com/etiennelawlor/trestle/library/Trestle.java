/* Stand-in for the Trestle library (the served 0.0.8 lacks foregroundColor(int)): a small working replacement. */
package com.etiennelawlor.trestle.library;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.List;

/** Joins spans into one styled CharSequence. */
public class Trestle {

    public static CharSequence getFormattedText(List<Span> spans) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Span span : spans) {
            int start = builder.length();
            builder.append(String.valueOf(span.text));
            if (span.hasForegroundColor) {
                builder.setSpan(new ForegroundColorSpan(span.foregroundColor), start, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
