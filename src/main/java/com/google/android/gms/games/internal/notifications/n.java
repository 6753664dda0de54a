package com.google.android.gms.games.internal.notifications;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.social.Social;

/**
 * Status-only calls extend b; calls whose result must be released extend a.
 */
public class n implements Social {
    public n() {
        super();
    }

    // Base for calls whose result carries only a status.
    abstract static class b extends com.google.android.gms.games.c.a {
        protected b() {
            // Passes null to the superclass, so no client is bound at construction.
            super(null);
        }

        /**
         * The result reports the given status and nothing more.
         */
        public Social.a zzaO(final Status status) {
            return new Social.a() {
                @Override
                public Status getStatus() {
                    return status;
                }
            };
        }

        // Wraps a failure status into this call's result type.
        @Override
        public com.google.android.gms.common.api.l zzc(Status status) {
            return this.zzaO(status);
        }
    }

    // Base for calls whose result has to be released.
    abstract static class a extends com.google.android.gms.games.c.a {
        protected a() {
            super(null);
        }

        public Social.b zzaN(final Status status) {
            return new Social.b() {
                @Override
                public Status getStatus() {
                    return status;
                }

                // Nothing to release, since this result holds only a status.
                @Override
                public void release() {
                }
            };
        }

        // Wraps a failure status into this call's result type.
        @Override
        public com.google.android.gms.common.api.l zzc(Status status) {
            // Failures yield a Social.b, so callers still call release.
            return this.zzaN(status);
        }
    }
}
