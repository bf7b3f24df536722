// Stand-in for Play services maps' OnMapReadyCallback (Play services maps is not used).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
