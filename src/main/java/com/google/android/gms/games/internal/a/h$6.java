/*
 * An h.c call, yielding g.d results, that passes itself to zzq.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.games.internal.d_2;

class h$6 extends h.c {

    protected void a(d_2 gameClient) {
        gameClient.zzq(this);
    }

    @Override
    protected void zza(com.google.android.gms.common.api.a.c client) {
        a((d_2) client);
    }
}
