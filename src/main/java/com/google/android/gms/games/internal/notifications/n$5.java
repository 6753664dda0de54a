/*
 * Call whose result has a release method; it hands itself and zero to zzc.
 */
package com.google.android.gms.games.internal.notifications;

import com.google.android.gms.games.internal.d_2;

class n$5 extends n.a {
    protected void a(d_2 internalClient) {
        internalClient.zzc(this, 0);
    }

    @Override
    protected void zza(com.google.android.gms.common.api.a.c client) {
        // The cast requires the connected client to be a d_2.
        a((d_2) client);
    }
}
