/*
 * Call built on i.a that hands itself, with a null argument, to the client's zzs.
 */
package com.google.android.gms.games.internal.notifications;

import com.google.android.gms.games.internal.d_2;

class n$8 extends i.a {
    protected n$8() {
        super(null);
    }

    protected void a(d_2 internalClient) {
        internalClient.zzs(this, null);
    }

    @Override
    protected void zza(com.google.android.gms.common.api.a.c client) {
        // The cast requires the connected client to be a d_2.
        a((d_2) client);
    }
}
