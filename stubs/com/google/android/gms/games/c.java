/*
 * Stand-in for Play Games' entry class (obfuscated name `c`; the Play Games service is not rebuilt):
 * hands out the stand-in games client of a connected GoogleApiClient, and `c.a`, the base of every
 * Play Games API call, which holds its result once the games client completes it.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.h;
import com.google.android.gms.common.api.l;
import com.google.android.gms.games.internal.d_2;

public final class c {

    /** The stand-in games client keeps no state, so one serves every GoogleApiClient. */
    private static final d_2 GAMES_CLIENT = new d_2();

    private c() {
    }

    /**
     * The games client of a connected GoogleApiClient. For a missing or unconnected one: throws
     * IllegalStateException when required, else returns null.
     */
    public static d_2 zzb(GoogleApiClient googleApiClient, boolean required) {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            if (required) {
                throw new IllegalStateException("GoogleApiClient must be connected.");
            }
            return null;
        }
        return GAMES_CLIENT;
    }

    public static d_2 zzh(GoogleApiClient googleApiClient) {
        return zzb(googleApiClient, true);
    }

    /** A Play Games API call: run on a games client, it ends with the result the client sets. */
    public abstract static class a implements h<l> {

        private l result;

        protected a(GoogleApiClient googleApiClient) {
        }

        /** Hands this call to the client's matching method. */
        protected abstract void zza(com.google.android.gms.common.api.a.c client);

        /** The result of this call that carries only the given status. */
        public abstract l zzc(Status status);

        public final void run(com.google.android.gms.common.api.a.c client) {
            zza(client);
        }

        public final void setResult(l result) {
            this.result = result;
        }

        /** The result, or null while the call has not completed. */
        @Override
        public final l await() {
            return result;
        }
    }
}
