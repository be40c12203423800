// Stand-in for Google Maps' BitmapDescriptor: a marker's image (nothing is drawn by the stand-in).
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
