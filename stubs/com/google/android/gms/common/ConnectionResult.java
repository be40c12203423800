// Stand-in for Google Play services' ConnectionResult: why a connection to Play services failed
// (the stand-in never fails).
package com.google.android.gms.common;

public class ConnectionResult {
}
