/*
 * Call built on i.a that hands itself to zze with zero and both boolean flags false.
 */
package com.google.android.gms.games.internal.notifications;

import com.google.android.gms.games.internal.d_2;

class n$6 extends i.a {
    protected n$6() {
        super(null);
    }

    protected void a(d_2 internalClient) {
        // Differs from n$7 only in the first flag, which is false here.
        internalClient.zze(this, 0, false, false);
    }

    @Override
    protected void zza(com.google.android.gms.common.api.a.c client) {
        a((d_2) client);
    }
}
