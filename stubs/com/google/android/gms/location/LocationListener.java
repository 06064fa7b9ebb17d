// Stand-in for the Google Play services interface (Play services are served by no registry here): receives fused location updates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
