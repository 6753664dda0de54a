/*
 * Nested abstract class a turns a Status into a result object whose getStatus returns that same
 * status and whose release does nothing. zzc routes through zzai to build that result, and the
 * constructor hands null to the superclass.
 */
package com.google.android.gms.games.internal.notifications;

import com.google.android.gms.common.api.Status;

public final class b implements com.google.android.gms.games.appcontent.i
{
    abstract static class a extends com.google.android.gms.games.c.a
    {
        // Result that only carries the given status
        public com.google.android.gms.games.appcontent.i.a zzai(final Status status)
        {
            return new com.google.android.gms.games.appcontent.i.a() {
                @Override
                public Status getStatus()
                {
                    return status;
                }
                
                @Override
                public void release()
                {
                }
            };
        }
        
        @Override
        public com.google.android.gms.common.api.l zzc(final Status status)
        {
            return zzai(status);
        }
        
        protected a()
        {
            super(null);
        }
    }
}
