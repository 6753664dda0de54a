/*
 * Loads player stats. loadPlayerStats builds an anonymous call on the private base a, passes it to
 * apiClient.zzc and returns what that gives back. When the call runs, it casts the client to d_2
 * and calls zze with itself and forceReload. On failure, the base's zzc wraps the status in a
 * result whose stats are null and whose release does nothing.
 */
package com.google.android.gms.games.internal.notifications;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.internal.d_2;
import com.google.android.gms.games.stats.PlayerStats;

public final class o implements com.google.android.gms.games.stats.c {
    private static abstract class a extends com.google.android.gms.games.c.a {
        private a(GoogleApiClient apiClient) {
            super(apiClient);
        }

        // Failed result: carries the status but no player stats.
        public com.google.android.gms.games.stats.c.a zzaP(final Status status) {
            return new com.google.android.gms.games.stats.c.a() {
                @Override
                public PlayerStats getPlayerStats() {
                    // Callers must check getStatus before reading stats, since a failed result has
                    // none.
                    return null;
                }

                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public void release() {
                }
            };
        }

        @Override
        public com.google.android.gms.common.api.l zzc(Status status) {
            return this.zzaP(status);
        }
    }

    public o() {
        super();
    }

    @Override
    public com.google.android.gms.common.api.h<com.google.android.gms.games.stats.c.a> loadPlayerStats(GoogleApiClient apiClient,
            boolean forceReload) {
        return apiClient.zzc(new a(apiClient) {
            protected void a(d_2 internalClient) {
                // forceReload is captured from loadPlayerStats' parameter and passed through
                // unchanged.
                internalClient.zze(this, forceReload);
            }

            @Override
            protected void zza(com.google.android.gms.common.api.a.c client) {
                a((d_2) client);
            }
        });
    }
}
