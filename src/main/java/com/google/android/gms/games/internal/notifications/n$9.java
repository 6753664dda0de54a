/*
 * Call built on i.a that hands itself to zzf with a null argument and a false flag.
 */
package com.google.android.gms.games.internal.notifications;

import com.google.android.gms.games.internal.d_2;

class n$9 extends i.a {
    protected n$9() {
        super(null);
    }

    protected void a(d_2 internalClient) {
        internalClient.zzf(this, null, false);
    }

    @Override
    protected void zza(com.google.android.gms.common.api.a.c client) {
        // The cast requires the connected client to be a d_2.
        a((d_2) client);
    }
}
