/* Stand-in for a Play Games internal class (obfuscated `games.internal.a.b`) whose `b.a` is the base of the call in notifications.b$1. */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.l;

public final class b {

    private b() {
    }

    /** A call whose result is the Status itself. */
    public abstract static class a extends com.google.android.gms.games.c.a {

        protected a() {
            super(null);
        }

        @Override
        public l zzc(Status status) {
            return status;
        }
    }
}
