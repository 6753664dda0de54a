/* Stand-in for a Play Games internal class (obfuscated `games.internal.notifications.i`) whose `i.a` is the base of the calls n$6..n$9. */
package com.google.android.gms.games.internal.notifications;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.l;

final class i {

    private i() {
    }

    /** A call whose result is the Status itself. */
    abstract static class a extends com.google.android.gms.games.c.a {

        protected a(GoogleApiClient googleApiClient) {
            super(googleApiClient);
        }

        @Override
        public l zzc(Status status) {
            return status;
        }
    }
}
