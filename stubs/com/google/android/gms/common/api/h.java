/* Stand-in for Play services' PendingResult (obfuscated name `h`): the result of an API call once it is complete. */
package com.google.android.gms.common.api;

public interface h<R extends l> {

    /** The result; the stand-in's calls complete before GoogleApiClient.zzc returns them, so nothing waits. */
    R await();
}
