/*
 * Implements e for game data. getCurrentGame returns zzzR from the object c.zzh gives back.
 * loadGame passes an anonymous subclass of c to the client's zzc, and that subclass casts the
 * client to d_2 and calls zze. Nested classes a, b and c each turn a Status into a result through
 * zzc, where getStatus returns that status and release does nothing. The result from c also
 * returns an empty game buffer. Classes a and b pass null to their superclass, while c passes the
 * client it was given.
 */
package com.google.android.gms.games.internal.notifications;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.a_2;
import com.google.android.gms.games.internal.d_2;

public final class d implements com.google.android.gms.games.e
{
    @Override
    public Game getCurrentGame(final GoogleApiClient googleApiClient) {
        // Nothing is queued through the client here; the game is returned straight from the object
        // that zzh yields.
        return com.google.android.gms.games.c.zzh(googleApiClient).zzzR();
    }
    
    @Override
    public com.google.android.gms.common.api.h<com.google.android.gms.games.e.c> loadGame(final GoogleApiClient googleApiClient) {
        return googleApiClient.zzc(new d.c(googleApiClient) {
            protected void a(final d_2 gamesClient) {
                gamesClient.zze(this);
            }
            
            @Override
            protected void zza(final com.google.android.gms.common.api.a.c apiClient) {
                a((d_2) apiClient);
            }
        });
    }
    
    abstract static class a extends com.google.android.gms.games.c.a
    {
        public com.google.android.gms.games.e.a zzak(final Status status) {
            return new com.google.android.gms.games.e.a() {
                @Override
                public Status getStatus() {
                    return status;
                }
                
                @Override
                public void release() {
                }
            };
        }
        
        @Override
        public com.google.android.gms.common.api.l zzc(final Status status) {
            return this.zzak(status);
        }
        
        protected a() {
            super(null);
        }
    }
    
    private abstract static class c extends com.google.android.gms.games.c.a
    {
        /**
         * The class is private, so only code inside d, such as loadGame, can subclass it. Unlike a
         * and b, it passes the client on to the superclass.
         */
        private c(final GoogleApiClient googleApiClient) {
            super(googleApiClient);
        }
        
        public com.google.android.gms.games.e.c zzam(final Status status) {
            return new com.google.android.gms.games.e.c() {
                // Failed loads hand out an empty game buffer
                @Override
                public a_2 getGames() {
                    // Each call builds a fresh buffer, so callers never share one holder.
                    return new a_2(DataHolder.zzbQ(14));
                }
                
                @Override
                public Status getStatus() {
                    return status;
                }
                
                @Override
                public void release() {
                }
            };
        }
        
        @Override
        public com.google.android.gms.common.api.l zzc(final Status status) {
            return this.zzam(status);
        }
    }
    
    abstract static class b extends com.google.android.gms.games.c.a
    {
        public com.google.android.gms.games.e.b zzal(final Status status) {
            return new com.google.android.gms.games.e.b() {
                @Override
                public Status getStatus() {
                    return status;
                }
                
                @Override
                public void release() {
                }
            };
        }
        
        @Override
        public com.google.android.gms.common.api.l zzc(final Status status) {
            return this.zzal(status);
        }
        
        /**
         * As in a, no client reaches the superclass; d$3 subclasses this class.
         */
        protected b() {
            super(null);
        }
    }
}
