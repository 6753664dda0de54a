/* Stand-in for Play Games' notifications API interface (obfuscated name `g`) and its results. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.l;

public interface g {

    void clear(GoogleApiClient googleApiClient, int notificationTypes);

    void clearAll(GoogleApiClient googleApiClient);

    interface a extends l {
    }

    interface b extends l {
    }

    interface c extends l {
    }

    interface d extends l {
    }
}
