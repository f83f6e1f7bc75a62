// Stand-in for Google Maps (com.google.android.gms.maps), whose map is drawn by Google Play services on a device: it draws nothing;
// a camera update is the target it names: a point and zoom, or bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike Google Maps, whose CameraUpdate is opaque, this one exposes its target, zoom and bounds.
 */
public final class CameraUpdate {

    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
