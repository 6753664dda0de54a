/*
 * Implements g by forwarding a notification-type mask to zzgP on the d_2 found for an API client,
 * and supplies three abstract call bases. The bases differ only in how zzc turns a status into a
 * result. Subclasses supply the client step, and clearAll reuses clear with a fixed mask.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.internal.d_2;

/**
 * Implementation of {@link com.google.android.gms.games.g} and base classes for its API calls.
 */
public final class h implements com.google.android.gms.games.g {

    /**
     * Base for calls whose result is a g.d that only reports the status given to zzc.
     */
    abstract static class c extends com.google.android.gms.games.c.a {

        protected c() {
            super(null);
        }

        public com.google.android.gms.games.g.d zzav(final Status status) {
            return new com.google.android.gms.games.g.d() {
                @Override
                public Status getStatus() {
                    return status;
                }
            };
        }

        @Override
        public com.google.android.gms.common.api.l zzc(Status status) {
            return zzav(status);
        }
    }

    /**
     * Base for calls whose result is the Status itself, with no wrapper.
     */
    abstract static class b extends com.google.android.gms.games.c.a {

        protected b() {
            super(null);
        }

        public Status zzb(Status status) {
            return status;
        }

        @Override
        public com.google.android.gms.common.api.l zzc(Status status) {
            return zzb(status);
        }
    }

    /**
     * Base for calls whose result is a g.a holding just the given status.
     */
    abstract static class a extends com.google.android.gms.games.c.a {

        protected a() {
            super(null);
        }


        public com.google.android.gms.games.g.a zzau(final Status status) {
            return new com.google.android.gms.games.g.a() {
                @Override
                public Status getStatus() {
                    return status;
                }
            };
        }

        @Override
        public com.google.android.gms.common.api.l zzc(Status status) {
            return zzau(status);
        }
    }


    @Override
    public void clear(GoogleApiClient googleApiClient, int notificationTypes) {
        // Looks up the d_2 for this API client; when none is returned, clear does nothing and
        // reports no error.
        d_2 gameClient = com.google.android.gms.games.c.zzb(googleApiClient, false);
        if (gameClient == null) {
            return;
        }
        gameClient.zzgP(notificationTypes);
    }

    /**
     * 63 is binary 111111, so bits 0 through 5 are all set in the mask passed to clear.
     */
    @Override
    public void clearAll(GoogleApiClient googleApiClient) {
        // 63 covers every notification type bit
        clear(googleApiClient, 63);
    }
}
