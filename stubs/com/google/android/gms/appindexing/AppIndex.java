/* Stand-in for Play services' AppIndex (the indexing service is not rebuilt): the API descriptor and start/end of a viewed page, which report nowhere. */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.a;

public final class AppIndex {

    public static final a API = new a();

    private AppIndex() {
    }

    public static final class AppIndexApi {

        private AppIndexApi() {
        }

        /** No index service to tell: does nothing. */
        public static void start(GoogleApiClient client, Action action) {
        }

        /** No index service to tell: does nothing. */
        public static void end(GoogleApiClient client, Action action) {
        }
    }
}
