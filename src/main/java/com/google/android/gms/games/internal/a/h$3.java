/*
 * An API call that casts its client to d_2 and passes itself to zzn with null; zzc turns a status
 * into a g.c whose only content is that status.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.internal.d_2;

class h$3 extends com.google.android.gms.games.c.a {

    protected h$3() {
        super(null);
    }

    public com.google.android.gms.games.g.c zzat(final Status status) {
        return new com.google.android.gms.games.g.c() {
            @Override
            public Status getStatus() {
                return status;
            }
        };
    }

    protected void a(d_2 gameClient) {
        gameClient.zzn(this, null);
    }

    @Override
    protected void zza(com.google.android.gms.common.api.a.c client) {
        // A client that is not a d_2 makes this cast throw ClassCastException.
        a((d_2) client);
    }

    @Override
    public com.google.android.gms.common.api.l zzc(Status status) {
        return zzat(status);
    }
}
