/*
 * Callback interface that hands each updated Location to the implementer.
 */
package lorvivan.lorvivanVF;

import android.location.Location;

public interface LocationCallback {
    void onLocationUpdated(Location location);
}
