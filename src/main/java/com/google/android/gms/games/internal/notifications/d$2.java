/*
 * Casts the client given to zza down to d_2 and calls its zzj with this request and null.
 */
package com.google.android.gms.games.internal.notifications;

import com.google.android.gms.games.internal.d_2;

class d$2 extends d.a
{
    protected void a(final d_2 gamesClient) {
        gamesClient.zzj(this, null);
    }
    
    @Override
    protected void zza(final com.google.android.gms.common.api.a.c apiClient) {
        a((d_2) apiClient);
    }
}
