/*
 * Gives the listener a cached fix at once, then asks LocationManager for one fresh fix on the main
 * looper. In both loops the network provider is tried before GPS. listening records whether that
 * single request is still outstanding, and stop cancels it.
 */
package cn.calbetor.module.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Asks Android's LocationManager for one fix (network first, then GPS) and hands it to the
 * listener. The last known fix is reported at once when there is one.
 */
public final class LocationFinder implements android.location.LocationListener {
	private final LocationManager manager;
	private final LocationListener listener;
	private boolean listening = false;

	public LocationFinder(Context context, LocationListener listener) {
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.listener = listener;
	}

	public final boolean isListening() {
		return listening;
	}

	public final void requestLocation() {
		// getSystemService may return null; every method then does nothing.
		if (manager == null) {
			return;
		}
		String[] providers = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
		try {
			// Reports the first non-null cached fix. Because onLocationChanged runs here
			// synchronously, the listener can be called twice: once now and once when the fresh
			// fix arrives.
			for (String provider : providers) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					onLocationChanged(last);
					break;
				}
			}
			// Only the first enabled provider is asked. If neither is enabled, no request is made
			// and listening keeps its previous value.
			for (String provider : providers) {
				if (manager.isProviderEnabled(provider)) {
					manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
					listening = true;
					break;
				}
			}
		} catch (SecurityException e) {
			// 没有定位权限
			listening = false;
		}
	}

	public final void stop() {
		if (manager != null) {
			manager.removeUpdates(this);
		}
		listening = false;
	}

	@Override
	public final void onLocationChanged(Location location) {
		// A single update ends the request, so the flag drops before the listener runs.
		listening = false;
		// Longitude is passed first, then latitude.
		listener.onLocation(location.getLongitude(), location.getLatitude());
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onProviderDisabled(String provider) {
	}
}
