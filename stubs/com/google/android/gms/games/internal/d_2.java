/*
 * Stand-in for Play Games' games client (decompiled name `d_2`; the Play Games service is not
 * rebuilt): each call method completes the call at once with a successful Status. The other
 * arguments (ids, paging and reload flags the service would use) are not needed for that.
 */
package com.google.android.gms.games.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.c;

public final class d_2 implements com.google.android.gms.common.api.a.c {

    public d_2() {
    }

    private static void complete(c.a call) {
        call.setResult(call.zzc(new Status(0)));
    }

    public void zza(c.a call, boolean first, boolean second, String id) {
        complete(call);
    }

    public void zza(c.a call, int number, String firstId, String secondId, boolean flag) {
        complete(call);
    }

    public void zzc(c.a call, int number) {
        complete(call);
    }

    public void zze(c.a call) {
        complete(call);
    }

    public void zze(c.a call, boolean flag) {
        complete(call);
    }

    public void zze(c.a call, String id, boolean flag) {
        complete(call);
    }

    public void zze(c.a call, int number, boolean first, boolean second) {
        complete(call);
    }

    public void zzf(c.a call, String id, boolean flag) {
        complete(call);
    }

    public void zzj(c.a call, String id) {
        complete(call);
    }

    public void zzk(c.a call, String id) {
        complete(call);
    }

    public void zzl(c.a call, boolean flag) {
        complete(call);
    }

    public void zzn(c.a call, String id) {
        complete(call);
    }

    public void zzo(c.a call, String id) {
        complete(call);
    }

    public void zzp(c.a call, String id) {
        complete(call);
    }

    public void zzq(c.a call) {
        complete(call);
    }

    public void zzq(c.a call, String id) {
        complete(call);
    }

    public void zzr(c.a call, String id) {
        complete(call);
    }

    public void zzs(c.a call, String id) {
        complete(call);
    }

    /** Clears the shown notifications of the given type bits; the stand-in shows none. */
    public void zzgP(int notificationTypes) {
    }

    /** The game signed in to Play Games; none is here. */
    public Game zzzR() {
        return null;
    }
}
