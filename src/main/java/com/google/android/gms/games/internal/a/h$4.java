/*
 * An h.a call, so its results are g.a objects, that passes itself to zzl with false.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.games.internal.d_2;

/**
 * Inherits zzc from h.a.
 */
class h$4 extends h.a {

    protected void a(d_2 gameClient) {
        gameClient.zzl(this, false);
    }


    @Override
    protected void zza(com.google.android.gms.common.api.a.c client) {
        a((d_2) client);
    }
}
