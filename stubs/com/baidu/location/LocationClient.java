package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (a device service). It reports the newest
 * location that android.location's LocationManager knows, on the main thread; the city is the
 * location's "city" extra, else the Geocoder's locality. With no known location nothing is
 * reported. While started it reports every scan span (when that is 1000 ms or more).
 */
public class LocationClient {
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable tick = new Runnable() {
		public void run() {
			requestLocation();
			if (started && option.scanSpan >= 1000) {
				main.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The service key: the device needs none. */
	public void setAK(String key) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public synchronized void registerLocationListener(BDLocationListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public synchronized void unRegisterLocationListener(BDLocationListener l) {
		listeners.remove(l);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (!started) {
			started = true;
			main.post(tick);
		}
	}

	public void stop() {
		started = false;
		main.removeCallbacks(tick);
	}

	/** Asks for one fix; 0 when asked, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		new Thread(new Runnable() {
			public void run() {
				final BDLocation fix = locate();
				if (fix != null) {
					main.post(new Runnable() {
						public void run() {
							deliver(fix);
						}
					});
				}
			}
		}).start();
		return 0;
	}

	private void deliver(BDLocation fix) {
		List<BDLocationListener> copy;
		synchronized (this) {
			copy = new ArrayList<BDLocationListener>(listeners);
		}
		for (BDLocationListener l : copy) {
			l.onReceiveLocation(fix);
		}
	}

	private BDLocation locate() {
		Location best = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getAllProviders()) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (RuntimeException e) {
			return null;
		}
		if (best == null) {
			return null;
		}
		String city = best.getExtras() != null ? best.getExtras().getString("city") : null;
		if (city == null && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					city = found.get(0).getLocality();
				}
			} catch (Exception e) {
				city = null;
			}
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), city);
	}
}
