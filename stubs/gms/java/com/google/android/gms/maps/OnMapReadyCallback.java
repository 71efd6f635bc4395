// Plain stand-in for the Play services map renderer, for runs on machines without the Play services app:
// told when a map object is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
