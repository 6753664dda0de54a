/* Stand-in for Play Games' Games API interface (obfuscated name `e`) and its results. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.h;
import com.google.android.gms.common.api.l;

public interface e {

    Game getCurrentGame(GoogleApiClient googleApiClient);

    h<c> loadGame(GoogleApiClient googleApiClient);

    interface a extends l {
        void release();
    }

    interface b extends l {
        void release();
    }

    interface c extends l {
        a_2 getGames();

        void release();
    }
}
