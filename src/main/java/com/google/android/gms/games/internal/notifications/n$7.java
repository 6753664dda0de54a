/*
 * Call built on i.a that hands itself to zze with zero, the first flag true and the second false.
 */
package com.google.android.gms.games.internal.notifications;

import com.google.android.gms.games.internal.d_2;

class n$7 extends i.a {
    protected n$7() {
        super(null);
    }

    protected void a(d_2 internalClient) {
        // Differs from n$6 only in the first flag, which is true here.
        internalClient.zze(this, 0, true, false);
    }

    @Override
    protected void zza(com.google.android.gms.common.api.a.c client) {
        a((d_2) client);
    }
}
