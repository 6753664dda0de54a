/*
 * Casts the client handed to zza down to d_2, then calls its zza with this, 0, two nulls and
 * false.
 */
package com.google.android.gms.games.internal.notifications;

import com.google.android.gms.games.internal.d_2;

class b$1 extends com.google.android.gms.games.internal.a.b.a
{
    protected void a(final d_2 gamesClient) {
        gamesClient.zza(this, 0, null, null, false);
    }
    
    @Override
    protected void zza(final com.google.android.gms.common.api.a.c apiClient) {
        a((d_2) apiClient);
    }
}
