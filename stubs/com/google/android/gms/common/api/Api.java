// Stand-in for Google Play services' Api: names a Play services API with options of type O.
package com.google.android.gms.common.api;

public class Api<O> {
}
