// Plain stand-in for the Play services map renderer, for runs on machines without the Play services app:
// where a map's camera looks and how near; like the real one, it takes no null target.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = java.util.Objects.requireNonNull(target, "camera target must not be null");
        this.zoom = zoom;
    }
}
