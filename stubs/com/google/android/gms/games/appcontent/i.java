/* Stand-in for Play Games' app-content API interface (obfuscated name `i`) and its result. */
package com.google.android.gms.games.appcontent;

import com.google.android.gms.common.api.l;

public interface i {

    interface a extends l {
        void release();
    }
}
