// Stand-in for Google Maps (com.google.android.gms.maps), whose map is drawn by Google Play services on a device: it draws nothing;
// it keeps the markers, polylines, camera, map type and my-location flag it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<PolylineOptions> mPolylines = new ArrayList<>();
    private CameraUpdate mCameraUpdate;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        mPolylines.add(options);
    }

    /**
     * Applies the camera at once and calls onFinish before returning, while the library animates
     * over durationMs and calls onFinish later, or onCancel if interrupted.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        mCameraUpdate = update;
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    /**
     * Only stores the flag, while the library throws SecurityException without location
     * permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public List<PolylineOptions> getPolylines() {
        return mPolylines;
    }

    public CameraUpdate getCameraUpdate() {
        return mCameraUpdate;
    }
}
