/* Stand-in for Play services' Result (obfuscated name `l`): what an API call ends with. */
package com.google.android.gms.common.api;

public interface l {

    Status getStatus();
}
