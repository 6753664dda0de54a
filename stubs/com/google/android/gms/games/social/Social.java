/* Stand-in for Play Games' Social API interface and its results. */
package com.google.android.gms.games.social;

import com.google.android.gms.common.api.l;

public interface Social {

    interface a extends l {
    }

    interface b extends l {
        void release();
    }
}
