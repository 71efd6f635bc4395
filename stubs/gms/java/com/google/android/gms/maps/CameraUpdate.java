// Plain stand-in for the Play services map renderer, for runs on machines without the Play services app:
// the camera position a map is told to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
