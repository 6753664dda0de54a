/*
 * An h.b call, whose result is the status itself, that passes itself to zza with false, false and
 * null.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.games.internal.d_2;

class h$5 extends h.b {

    protected void a(d_2 gameClient) {
        gameClient.zza(this, false, false, null);
    }


    @Override
    protected void zza(com.google.android.gms.common.api.a.c client) {
        a((d_2) client);
    }
}
