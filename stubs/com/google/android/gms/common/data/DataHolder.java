/* Stand-in for Play services' DataHolder: here always an empty holder of rows with a status code. */
package com.google.android.gms.common.data;

public final class DataHolder {

    private final int statusCode;

    private DataHolder(int statusCode) {
        this.statusCode = statusCode;
    }

    /** An empty holder with that status code. */
    public static DataHolder zzbQ(int statusCode) {
        return new DataHolder(statusCode);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getCount() {
        return 0;
    }
}
