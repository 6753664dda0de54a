/* Stand-in for Play Games' game buffer (decompiled name `a_2`): the games of a DataHolder, which here holds none. */
package com.google.android.gms.games;

import com.google.android.gms.common.data.DataHolder;

public final class a_2 {

    private final DataHolder dataHolder;

    public a_2(DataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }

    public int getCount() {
        return dataHolder.getCount();
    }
}
