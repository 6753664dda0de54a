/* Stand-in for Play Games' PlayerStats (the Play Games service is not rebuilt); the callers use it only as a type. */
package com.google.android.gms.games.stats;

public interface PlayerStats {
}
