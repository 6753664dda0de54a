/* Stand-in for Play Games' player-stats API interface (obfuscated name `c`) and its result. */
package com.google.android.gms.games.stats;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.h;
import com.google.android.gms.common.api.l;

public interface c {

    h<a> loadPlayerStats(GoogleApiClient googleApiClient, boolean forceReload);

    interface a extends l {
        PlayerStats getPlayerStats();

        void release();
    }
}
