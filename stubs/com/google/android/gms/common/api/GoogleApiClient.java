/*
 * Stand-in for Play services' GoogleApiClient (the Play services are not rebuilt): it keeps whether
 * it is connected; zzc runs a Play Games call on the stand-in games client at once.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private boolean connected;

    private GoogleApiClient() {
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Runs the call on the games client (this client must be connected) and hands it back as its pending result. */
    @SuppressWarnings("unchecked")
    public <R extends l> h<R> zzc(com.google.android.gms.games.c.a call) {
        call.run(com.google.android.gms.games.c.zzh(this));
        return (h<R>) call;
    }

    public static final class Builder {

        /** The Context is not used. */
        public Builder(Context context) {
        }

        /** Every API is served the same way here, so nothing is kept per API. */
        public Builder addApi(a api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
