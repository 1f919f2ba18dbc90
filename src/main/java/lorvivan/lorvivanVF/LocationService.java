package lorvivan.lorvivanVF;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationService {
    private LocationManager locationManager;
    private LocationListener locationListener;

    public LocationService(Context context, LocationListener locationListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.locationListener = locationListener;
    }

    public void startLocationUpdates(long minTime, float minDistance) {
        try {
            // Intenta obtener la ubicación desde la red móvil (si está disponible)
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, locationListener);

            // También puedes intentar con el proveedor GPS, que puede tardar más pero ser más preciso
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);

        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void stopLocationUpdates() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }
}
