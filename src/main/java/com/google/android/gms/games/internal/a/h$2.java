/*
 * An API call that casts its client to d_2 and passes itself to zze with null and false; zzc turns
 * a status into a g.b that only reports that status.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.internal.d_2;

class h$2 extends com.google.android.gms.games.c.a {

    protected h$2() {
        super(null);
    }

    public com.google.android.gms.games.g.b zzas(final Status status) {
        return new com.google.android.gms.games.g.b() {
            @Override
            public Status getStatus() {
                return status;
            }
        };
    }

    protected void a(d_2 gameClient) {
        gameClient.zze(this, null, false);
    }

    @Override
    protected void zza(com.google.android.gms.common.api.a.c client) {
        // A client of any type other than d_2 makes this cast throw ClassCastException.
        a((d_2) client);
    }

    @Override
    public com.google.android.gms.common.api.l zzc(Status status) {
        return zzas(status);
    }
}
