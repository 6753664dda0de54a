/* Stand-in for the Trestle library (the served 0.0.8 lacks foregroundColor(int)): a small working replacement. */
package com.etiennelawlor.trestle.library;

/** A piece of text and the foreground colour it is drawn in. */
public class Span {

    final String text;
    final int foregroundColor;
    final boolean hasForegroundColor;

    private Span(Builder builder) {
        this.text = builder.text;
        this.foregroundColor = builder.foregroundColor;
        this.hasForegroundColor = builder.hasForegroundColor;
    }

    public static class Builder {

        private final String text;
        private int foregroundColor;
        private boolean hasForegroundColor;

        public Builder(String text) {
            this.text = text;
        }

        /** The colour as an ARGB value. */
        public Builder foregroundColor(int color) {
            this.foregroundColor = color;
            this.hasForegroundColor = true;
            return this;
        }

        public Span build() {
            return new Span(this);
        }
    }
}
