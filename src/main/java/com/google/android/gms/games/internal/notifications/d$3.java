/*
 * This has the same shape as d$2, but it extends d.b, so its results come from zzal, and it calls
 * zzk.
 */
package com.google.android.gms.games.internal.notifications;

import com.google.android.gms.games.internal.d_2;

class d$3 extends d.b
{
    protected void a(final d_2 gamesClient) {
        gamesClient.zzk(this, null);
    }
    
    @Override
    protected void zza(final com.google.android.gms.common.api.a.c apiClient) {
        a((d_2) apiClient);
    }
}
