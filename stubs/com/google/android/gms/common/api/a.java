/* Stand-in for Play services' Api descriptor (obfuscated name `a`) and its client type `a.c`. */
package com.google.android.gms.common.api;

public final class a {

    /** The client an API's calls run on. */
    public interface c {
    }
}
