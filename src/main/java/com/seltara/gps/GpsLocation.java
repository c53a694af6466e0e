/*
 * Finds the device position through Android's LocationManager and exposes it as latitude and
 * longitude strings. setLocation must run first: it gets the location service, records in
 * OcnMapAppData whether GPS is on, picks GPS or the best enabled provider, seeds coordinates from
 * a cached fix (falling back to a coarse provider), and registers locationListener. Later fixes
 * flow from that listener into lat and lng and, through setLoc, into strlat and strlng, which
 * getLat and getLng return. requestLoc and removeLoc add and remove that same listener using the
 * state setLocation left. GpsListener re-registers itself on the other provider when GPS or
 * another provider is turned off.
 */
package com.seltara.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.seltara.map.R;
import com.seltara.mapData.OcnMapAppData;

/**
 * 
 * @function GPS辅助(wifi基站)定位类.
 * 
 */
public class GpsLocation {

	private Context context = null;
	/**
	 * Doubles rather than doubles, so null means no fix yet; setLocation and both listeners write
	 * lat, lng and loc.
	 */
	private Double lat = null;// 纬度
	private Double lng = null;// 经度

	/**
	 * Null until setLocation or locationListener calls setLoc; GpsListener changes only lat and
	 * lng, never these.
	 */
	private String strlat = null;// 纬度
	private String strlng = null;// 经度
	private Location loc = null;
	private LocationManager locMan = null;
	/**
	 * Every requestLocationUpdates call here passes these two values, so updates are throttled
	 * only by a 3-metre move.
	 */
	private final int MIN_TIME = 0; // 更新最小时间间隔为0秒
	private final int MIN_DISTANCE = 3; // 更新最小距离间隔
	/**
	 * Set only in setLocation and never reset, so once true it stays true for this instance.
	 */
	private boolean isGpsEnabled = false; // GPS提供器是否可用
	/**
	 * Chosen by setLocation, possibly replaced there by the coarse fallback provider; requestLoc
	 * does nothing while it is null.
	 */
	private String provider = null;
	/**
	 * Passed as the listener in GpsListener's own callbacks.
	 */
	private GpsListener gpsListener = new GpsListener();
	
	/**
	 * Each fix from this listener also updates strlat and strlng, which getLat and getLng return.
	 */
	private final LocationListener locationListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			Log.w("kison", "now location changed");
			if (location != null) {
				lat = location.getLatitude();
				lng = location.getLongitude();
				setLoc(String.valueOf(lat), String.valueOf(lng));
			}
			
		}

		public void onProviderDisabled(String provider) {
			Log.w("kison", "now provider disable");
		}

		public void onProviderEnabled(String provider) {
			Log.w("kison", "now provider enable");

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.w("kison", "now provider status changed" + status);

		}
	};

	/**
	 * Each callback here updates lat and lng but never calls setLoc, so getLat and getLng do not
	 * see its fixes on their own.
	 */
	private class GpsListener implements LocationListener {
		public void onLocationChanged(Location location) {
			String provider = location.getProvider();
			// The cached fix from the same provider only gates the update; the coordinates stored
			// are taken from the incoming location.
			loc = locMan.getLastKnownLocation(provider);
			if (loc != null) {
				lat = location.getLatitude();
				lng = location.getLongitude();
			}
		}

		public void onProviderDisabled(String provider) {
			// GPS turned off moves this listener to the network provider if that one is on; any
			// other provider turned off moves it to GPS if GPS is on. Registration failures are
			// logged and swallowed.
			if (LocationManager.GPS_PROVIDER.equals(provider)) {
				//gps无信息需要切换到网络定位
				try {
					if(locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
						locMan.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER, MIN_TIME,
								MIN_DISTANCE, gpsListener);
					}
				} catch (Exception e) {
					Log.i("ocn", e.getMessage());
				}
			} else {
				try {
					if(locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)){
						locMan.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, MIN_TIME,
								MIN_DISTANCE, gpsListener);
					}
				} catch (Exception e) {
					Log.i("ocn", e.getMessage());
				}
			}
			// Reads the cached fix of the provider that was just disabled; lat and lng stay
			// unchanged when it has none.
			loc = locMan.getLastKnownLocation(provider);
			if (loc != null) {
				lat = loc.getLatitude();
				lng = loc.getLongitude();
			}
		}

		public void onProviderEnabled(String provider) {
			// Both branches register this listener on the newly enabled provider in the same way.
			if (LocationManager.GPS_PROVIDER.equals(provider)) {
				try {
					locMan.requestLocationUpdates(provider, MIN_TIME,
							MIN_DISTANCE, gpsListener);
				} catch (Exception e) {
					Log.i("ocn", e.getMessage());
				}
			} else {
				try {
					locMan.requestLocationUpdates(provider, MIN_TIME,
							MIN_DISTANCE, gpsListener);
				} catch (Exception e) {
					Log.i("ocn", e.getMessage());
				}
			}

			loc = locMan.getLastKnownLocation(provider);
			if (loc != null) {
				lat = loc.getLatitude();
				lng = loc.getLongitude();
			}

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	/**
	 * 定位初始化.
	 * 
	 * @param context
	 */
	public GpsLocation(Context context) {
		this.context = context;
	}

	/**
	 * 定位准备.
	 */
	public void setLocation() {

		// 获取位置
		locMan = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// Without a location service, GPS is flagged unavailable and nothing else runs, so lat,
		// lng and the getters stay null.
		if (locMan == null) {
			Toast.makeText(context, R.string.str_no_available_location_service,
					Toast.LENGTH_SHORT).show();
			OcnMapAppData.setGPSAvailable(false);
		} else {
			if (!locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				OcnMapAppData.setGPSAvailable(false);
			} else {
				OcnMapAppData.setGPSAvailable(true);
				isGpsEnabled = true;
			}

			// Fine accuracy at medium power with cost allowed; consulted only when GPS is off,
			// then lowered to coarse if the chosen provider has no cached fix.
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_MEDIUM);

			
			if (isGpsEnabled) {
				this.provider = LocationManager.GPS_PROVIDER;
			}else {
			
			// Because enabled-only is true, null here means no enabled provider matches, and
			// setLocation returns without registering anything.
			this.provider = locMan.getBestProvider(criteria, true);
			if (provider == null) {
				Toast.makeText(context,
						R.string.str_no_available_location_service,
						Toast.LENGTH_LONG).show();
				OcnMapAppData.setGPSAvailable(false);
				return;
			}
			}
			if (provider != null) {
				// The cached fix fills the coordinates at once; the registration keeps them
				// current through locationListener.
				loc = locMan.getLastKnownLocation(provider);
				locMan.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE,
						locationListener);
			} else if (provider == null) {
				Toast.makeText(context,
						R.string.str_no_available_location_service,
						Toast.LENGTH_LONG).show();
				OcnMapAppData.setGPSAvailable(false);
				return;
			}
			if (loc != null) {
				lat = loc.getLatitude();
				lng = loc.getLongitude();
				Log.i("GpsLocation", "GPS!!");
			} else {
				// Fallback when the chosen provider has no cached fix: provider is replaced by the
				// best coarse one, which later requestLoc calls then use.
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				provider = locMan.getBestProvider(criteria, true);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setCostAllowed(true);
				criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
				// No coarse provider may be on either; then there is no fix to wait for.
				loc = provider == null ? null : locMan.getLastKnownLocation(provider);
				if (loc != null) {
					lat = loc.getLatitude();
					lng = loc.getLongitude();
					Log.i("GpsLocation", "NET WORK!!");
				} else if (provider != null) {
					// With no cached fix at all, coordinates arrive later only through
					// locationListener, so the getters stay null until its first fix.
					locMan.requestLocationUpdates(provider, MIN_TIME,
							MIN_DISTANCE, locationListener);
					Toast.makeText(context, R.string.str_locating,
							Toast.LENGTH_LONG).show();

				}

			}
			// Strings are set only when both coordinates exist; otherwise the getters keep their
			// previous values.
			if (lat != null && lng != null) {
				this.setLoc(String.valueOf(lat), String.valueOf(lng));
			}
		}

	}

	/**
	 * Does nothing unless setLocation has run first and found a provider.
	 */
	public void requestLoc(){
	if (locMan != null && provider != null)
	locMan.requestLocationUpdates(provider, MIN_TIME,MIN_DISTANCE, locationListener);
	}

	/** Stops the updates that setLocation and requestLoc asked for. */
	public void removeLoc(){
	// Only locationListener is removed; registrations GpsListener made for itself stay in place.
	if (locMan != null)
	locMan.removeUpdates(locationListener);
	}
	/**
	 * 设置经纬度.
	 * 
	 * @param lat
	 * @param lng
	 */
	private void setLoc(String lat, String lng) {
		strlat = lat;
		strlng = lng;
	}

	/**
	 * 获取纬度.
	 */
	public String getLat() {
		return strlat;
	}

	/**
	 * 获取经度.
	 */
	public String getLng() {
		return strlng;
	}

}
