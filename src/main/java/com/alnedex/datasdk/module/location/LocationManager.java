/*
 * Gets the device's location once per day, either through Huawei Mobile Services fused location
 * when HMS core is available or through the platform LocationManager otherwise. startRequest picks
 * the path and runs it on a new thread. Each path checks permissions, a same-day timestamp and,
 * for non-dialog calls, a three-per-day counter, all stored in the "common_data" preferences.
 * Fixes are written back to preferences, passed to XZSDKManager and announced as
 * ACTION_LOCATION_CHANGED events. Thirty seconds after updates start or the first fused fix
 * arrives, stopRequestLocation removes updates and clears the shared singleton.
 */
package com.alnedex.datasdk.module.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.ResolvableApiException;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.huawei.hms.location.LocationSettingsRequest;
import com.huawei.hms.location.LocationSettingsResponse;
import com.huawei.hms.location.SettingsClient;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.datasdk.XZSDKManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LocationManager implements LocationListener {

    private CommonLog log;
    /**
     * Shared singleton; stopRequestLocation and release both set it back to null, so the next
     * getInstance builds a fresh object with reset state.
     */
    private static LocationManager instance;
    /**
     * Set when updates are running so further start calls do nothing; stopRequestLocation resets
     * it to false.
     */
    private boolean locationRequested = false;

    /**
     * Created lazily; the null check is repeated inside the class lock so two threads racing here
     * still get a single object.
     */
    public static LocationManager getInstance() {
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null) {
                    instance = new LocationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stops any running updates first, then drops the singleton.
     */
    public static void release() {
        if (instance != null) {
            instance.stopRequestLocation();
        }
        instance = null;
    }

    private LocationManager() {
        log = new CommonLog("LocationBiz");
    }

    public void requestLocation(Context context) {
        startRequest(context, false);
    }

    /**
     * HMS availability is checked and the fused client is created on the caller's thread, before
     * the worker thread starts, so the Huawei path finds fusedLocationClient already set.
     */
    public void startRequest(final Context context, final boolean showDialog) {

        final boolean hasSupportedClient = isHuaweiServiceAvailable(context);
        if (hasSupportedClient) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Prepares a Looper for the worker thread; the update requests themselves pass the
                // main looper, so fixes arrive on the main thread.
                Looper.prepare();
                if (hasSupportedClient) {
                    startHuaweiRequest(context, showDialog);
                } else {
                    startSystemRequest(context, showDialog);
                }
            }
        }).start();
    }

    /**
     * Static so it can be checked without an instance; its result decides between the fused and
     * platform paths in startRequest.
     */
    public static boolean isHuaweiServiceAvailable(Context context) {
        // 0 means the HMS core is available
        return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context)
                == 0;
    }

    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;

    /**
     * Configures the caller's request in place: 10 * 1000 gives a 10000 ms update interval, at
     * high-accuracy priority.
     */
    public void configureRequest(LocationRequest mLocationRequest) {
        long UPDATE_INTERVAL_TIME = 10 * 1000;
        mLocationRequest.setInterval(UPDATE_INTERVAL_TIME);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Location settings are checked first. Only when they satisfy the request is the last known
     * fix saved and periodic updates started. Status 6 means the user can fix the settings in a
     * dialog, which is shown only when context is an Activity. That dialog uses request code 0, and
     * its result must be passed back through onActivityResult.
     */
    public void requestHuaweiLocation(final Context context, final LocationCallback locationCallback) {
        SettingsClient settingsClient = LocationServices.getSettingsClient(context);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

        // Kept in a field because the asynchronous success callback below reads it when it
        // requests updates.
        locationRequest = new LocationRequest();
        configureRequest(locationRequest);

        builder.addLocationRequest(locationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // onSuccess: 表示設備已經設定妥當，可以啟動定位請求。
                        fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    // force is false here, so the daily timestamp only moves if
                                    // these coordinates differ from the stored ones.
                                    saveLocation(context, location.getLatitude(), location.getLongitude(), false);
                                }
                                // Fixes go to the given callback on the main looper; the stop
                                // scheduled by locationCallback ends them.
                                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                            }
                                        });
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The status code decides whether the user can fix the settings; every
                        // other code is ignored and no updates are started.
                        int statusCode = ((ApiException)e).getStatusCode();
                        switch (statusCode) {
                            case 6: // settings can be fixed by the user through a resolution dialog
                                try {
                                    ResolvableApiException rae = (ResolvableApiException)e;
                                    // Without an Activity no dialog can be shown, so nothing more
                                    // happens for this request.
                                    if (context instanceof Activity) {
                                        rae.startResolutionForResult((Activity)context, 0);
                                    }
                                } catch (IntentSender.SendIntentException sie) {
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Handles fused fixes: it saves the last (newest) entry of the batch with force true, so the
     * daily timestamp is refreshed. It schedules a stop 30 s later and sets locationRequested so
     * repeated start calls do nothing meanwhile. It saves through the context field set by
     * startHuaweiRequest.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            if (locationResult != null) {
                List<Location> locations = locationResult.getLocations();
                if (!ListUtils.isEmpty(locations)) {
                    Location location = locations.get(locations.size() - 1);
                    saveLocation(context, location.getLatitude(), location.getLongitude(), true);
                    scheduleStop(30);
                    locationRequested = true;
                }
            }
        }
    };

    /**
     * Set by the start methods and cleared by stopRequestLocation; the callbacks and
     * onActivityResult depend on it.
     */
    private Context context;
    /**
     * Request code 0 matches the resolution dialog started by requestHuaweiLocation. RESULT_OK
     * retries the fused path with the same callback; any other result for code 0 falls back to the
     * platform manager. Other request codes are ignored, as is any call after a stop has cleared
     * context.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (context == null || locationCallback==null) {
            return;
        }
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            requestHuaweiLocation(context,locationCallback);
        } else if (requestCode == 0) {
            requestSystemLocation(context);
        }
    }


    @SuppressLint("MissingPermission")
    public int requestSystemLocation(Context mContext) {
        // Stays -7 when the service is missing, no enabled provider exists or an exception is
        // thrown; becomes 1 once updates are requested.
        int code = -7;
        try {
            if (systemLocationManager == null) {
                //获取地理位置管理器
                systemLocationManager = (android.location.LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            }
            if (systemLocationManager == null) {
                return code;
            }
            //获取最佳的位置提供器
            Criteria criteria = createCriteria();
            // Only enabled providers are considered, matched against the coarse, low-power
            // criteria from createCriteria.
            String bestProvider = systemLocationManager.getBestProvider(criteria, true);
            if (bestProvider != null) {
                //获取上次的位置信息
                lastLocation = systemLocationManager.getLastKnownLocation(bestProvider);
                if (lastLocation != null) {
                    saveLocation(mContext, lastLocation.getLatitude(), lastLocation.getLongitude(), false);
                } else {
                    // From here on bestProvider is GPS, so the updates requested below also use
                    // GPS.
                    bestProvider = android.location.LocationManager.GPS_PROVIDER;
                    lastLocation = systemLocationManager.getLastKnownLocation(bestProvider);
                    if (lastLocation != null) {
                        saveLocation(mContext, lastLocation.getLatitude(), lastLocation.getLongitude(), false);
                    }
                }
                // Updates at most every 10000 ms and only after 10 m of movement, delivered to
                // this object's LocationListener methods on the main looper.
                systemLocationManager.requestLocationUpdates(bestProvider, 10000L, 10, this, Looper.getMainLooper());
                code = 1;
                // The stop is scheduled as soon as updates start, not after the first fix arrives.
                scheduleStop(30);
            } else {
                // No provider matched the criteria, so the choice falls back in order: GPS, then
                // network, then the first enabled provider. An empty list leaves code at -7.
                List<String> providers = systemLocationManager.getProviders(true);
                if (providers != null && providers.size() > 0) {
                    if (providers.contains(android.location.LocationManager.GPS_PROVIDER)) {
                        lastLocation = systemLocationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
                        if (lastLocation != null) {
                            saveLocation(mContext, lastLocation.getLatitude(), lastLocation.getLongitude(), false);
                        }
                        systemLocationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 10000L, 10, this, Looper.getMainLooper());
                        code = 1;
                        scheduleStop(30);
                    } else if (providers.contains(android.location.LocationManager.NETWORK_PROVIDER)) {
                        lastLocation = systemLocationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            saveLocation(mContext, lastLocation.getLatitude(), lastLocation.getLongitude(), false);
                        }
                        systemLocationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 10000L, 10, this, Looper.getMainLooper());
                        code = 1;
                        scheduleStop(30);
                    } else {
                        bestProvider = providers.get(0);
                        lastLocation = systemLocationManager.getLastKnownLocation(providers.get(0));
                        if (lastLocation != null) {
                            saveLocation(mContext, lastLocation.getLatitude(), lastLocation.getLongitude(), false);
                        }
                        systemLocationManager.requestLocationUpdates(bestProvider, 10000L, 10, this, Looper.getMainLooper());
                        code = 1;
                        scheduleStop(30);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        return code;
    }

    /**
     * Result codes are logged from the finally block even on early return: -2 null context, -3
     * missing permission, -4 a location was already saved today, -5 daily limit reached. The
     * success path leaves code at -1.
     */
    public void startHuaweiRequest(Context mContext, boolean showDialog) {
        int code = -1;
        String provider = null;
        try {
            if (!locationRequested) {
                if (mContext == null) {
                    code = -2;
                    return;
                }
                // Stored for locationCallback, which saves fixes through this field.
                this.context = mContext;

                if (!hasLocationPermission(mContext)) {
                    code = -3;
                    return;
                }
                final long lastTimeStamp = SharedPreferenceHelp.getLongFromSharedPreference(mContext, "common_data",
                        "requestLocationTimestamp");
                // requestLocationTimestamp is written by saveLocation, so once a location has been
                // saved today, no new request is made until the next calendar day.
                if (DatesUtils.areSameDayMill(System.currentTimeMillis(), lastTimeStamp)) {
                    code = -4;
                    return;
                }
                // Only non-dialog calls are counted. Example: the first call of a day stores the
                // date and count 1, and the next two raise it to 2 and 3. A fourth sees count 3
                // and returns -5.
                if (!showDialog) {
                    final int count = SharedPreferenceHelp.getIntFromSharedPreference(mContext, "common_data",
                            "requestLocationCount");
                    final String date = SharedPreferenceHelp.getStringFromSharedPreference(mContext, "common_data",
                            "requestLocationDate");
                    String formatDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                    if (!formatDate.equalsIgnoreCase(date)) {
                        SharedPreferenceHelp.saveStringToSharedPreferenceApply(mContext, "common_data",
                                "requestLocationDate", formatDate);
                        SharedPreferenceHelp.saveIntToSharedPreferenceApply(mContext, "common_data",
                                "requestLocationCount", 1);
                    } else {
                        if (count >= 3) {
                            code = -5;
                            return;
                        }
                        SharedPreferenceHelp.saveIntToSharedPreferenceApply(mContext, "common_data",
                                "requestLocationCount", count + 1);
                    }
                }
                // The settings check is asynchronous, so locationRequested is not set here;
                // locationCallback sets it when a fix arrives.
                requestHuaweiLocation(mContext,locationCallback);

                // Sent right away with data false, before any fix is known; saveLocation later
                // sends data true.
                Bundle bundle = new Bundle();
                bundle.putBoolean("data", false);
                EventEye.notifyObservers("ACTION_LOCATION_CHANGED", null, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            log.i("LocationBiz startRequestLocation code " + code + " provider " + provider);
        }
    }

    /**
     * Same gates and codes as startHuaweiRequest, but its result comes synchronously from
     * requestSystemLocation.
     */
    public void startSystemRequest(Context mContext, boolean showDialog) {
        int code = -1;
        String provider = null;
        try {
            if (!locationRequested) {
                if (mContext == null) {
                    code=-2;
                    return;
                }
                this.context = mContext;

                if (!hasLocationPermission(mContext)) {
                    code=-3;
                    return;
                }
                final long lastTimeStamp = SharedPreferenceHelp.getLongFromSharedPreference(mContext, "common_data",
                        "requestLocationTimestamp");
                if (DatesUtils.areSameDayMill(System.currentTimeMillis(), lastTimeStamp)) {
                    code=-4;
                    return;
                }
                if (!showDialog) {
                    final int count = SharedPreferenceHelp.getIntFromSharedPreference(mContext, "common_data",
                            "requestLocationCount");
                    final String date = SharedPreferenceHelp.getStringFromSharedPreference(mContext, "common_data",
                            "requestLocationDate");
                    String formatDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                    if (!formatDate.equalsIgnoreCase(date)) {
                        SharedPreferenceHelp.saveStringToSharedPreferenceApply(mContext, "common_data",
                                "requestLocationDate", formatDate);
                        SharedPreferenceHelp.saveIntToSharedPreferenceApply(mContext, "common_data",
                                "requestLocationCount", 1);
                    } else {
                        if (count >= 3) {
                            code=-5;
                            return;
                        }
                        SharedPreferenceHelp.saveIntToSharedPreferenceApply(mContext, "common_data",
                                "requestLocationCount", count + 1);
                    }
                }
                // context was just set to mContext, so this uses the same Context.
                code= requestSystemLocation(context);
                // Marks updates as running only when requestSystemLocation returned 1.
                locationRequested = code>0;
                // Observers get a false event only when no updates could be started.
                if (code < 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("data", false);
                    EventEye.notifyObservers("ACTION_LOCATION_CHANGED", null, bundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            log.i("LocationBiz startRequestLocation code " + code + " provider " + provider);
        }
    }

    /**
     * Undoes both paths and resets every piece of shared state, including the singleton, so the
     * next start begins from a new instance.
     */
    private void stopRequestLocation() {
        log.i("stopRequestLocation");
        // Compared with 0, which is PackageManager.PERMISSION_GRANTED; updates are removed only
        // while coarse location permission is held.
        if (systemLocationManager != null && ContextCompat.checkSelfPermission(XZSDKManager.appContext,
                Manifest.permission.ACCESS_COARSE_LOCATION) == 0) {
            systemLocationManager.removeUpdates(this);
        }
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                }
            });
        }
        locationRequested = false;
        systemLocationManager = null;
        fusedLocationClient = null;
        context = null;
        instance = null;
    }

    /**
     * Each call posts its own task on the main looper, whatever thread calls it.
     */
    private void scheduleStop(int delaySeconds) {
        log.i("stopRequestLocationDelay: " + delaySeconds);
        Runnable stopTask = new Runnable() {
            @Override
            public void run() {
                stopRequestLocation();
            }
        };
        // Multiplying by 1000L does the math in long; 30 gives 30000 ms.
        long delayMillis = delaySeconds * 1000L;
        new Handler(Looper.getMainLooper()).postDelayed(stopTask, delayMillis);
    }



    /**
     * Set only by requestSystemLocation from a last-known fix; the getters prefer it over stored
     * values.
     */
    private Location lastLocation;
    private android.location.LocationManager systemLocationManager;

    /**
     * Both coarse and fine location must be granted; missing either one makes the start methods
     * return -3.
     */
    private boolean hasLocationPermission(Context mContext) {
        if (!hasPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) || !hasPermission(
                mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return false;
        }
        return true;
    }

    /**
     * Checks the app's own package through PackageManager rather than the runtime permission API.
     */
    private boolean hasPermission(Context mContext, String permission) {
        return mContext.getPackageManager().checkPermission(permission, mContext.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Coarse accuracy, low power and no cost, with no speed, bearing or altitude; passed to
     * getBestProvider in requestSystemLocation.
     */
    private Criteria createCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        log.i("criteria:" + criteria);
        return criteria;
    }

    /**
     * Coordinates are always rewritten, but the daily timestamp only when forced or changed.
     * Example: stored "31.5" and "120.2" plus a last-known fix of 31.5, 120.2 with force false
     * gives needUpdate false, so the timestamp stays as it was. Live fixes pass force true.
     */
    private void saveLocation(Context context, double Latitude, double Longitude, boolean force) {
        if (context == null) {
            return;
        }
        // String.valueOf keeps the double's text form, for example 31.5 becomes "31.5", and
        // comparisons with the stored strings use that exact text.
        String latitude = String.valueOf(Latitude);
        String longitude = String.valueOf(Longitude);

        boolean needUpdate = force;
        if (!needUpdate) {
            String oldLatitude = SharedPreferenceHelp.getStringFromSharedPreference(context, "common_data",
                    "LocationLatitude");
            if (!latitude.equals(oldLatitude)) {
                needUpdate = true;
            } else {
                String oldLongitude = SharedPreferenceHelp.getStringFromSharedPreference(context, "common_data",
                        "LocationLongitude");
                if (!longitude.equals(oldLongitude)) {
                    needUpdate = true;
                }
            }
        }
        SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, "common_data",
                "LocationLatitude", latitude);
        SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, "common_data",
                "LocationLongitude", longitude);
        if (needUpdate) {
            SharedPreferenceHelp.saveLongToSharedPreferenceApply(context, "common_data",
                    "requestLocationTimestamp", System.currentTimeMillis());
        }
        XZSDKManager.setPlatformIds(latitude, longitude);
        // String.valueOf of a double is never empty, so every save that passes the null check
        // sends a true event.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("data", true);
            EventEye.notifyObservers("ACTION_LOCATION_CHANGED", null, bundle);
        }
    }

    /**
     * Prefers the in-memory fix from the platform path, then falls back to the stored string,
     * which may be absent before the first save.
     */
    public String getLatitude(Context context) {
        if (lastLocation != null) {
            return String.valueOf(lastLocation.getLatitude());
        }
        return SharedPreferenceHelp.getStringFromSharedPreference(context, "common_data",
                "LocationLatitude");
    }

    public String getLongitude(Context context) {
        if (lastLocation != null) {
            return String.valueOf(lastLocation.getLongitude());
        }
        return SharedPreferenceHelp.getStringFromSharedPreference(context, "common_data",
                "LocationLongitude");
    }

    @Override
    public void onLocationChanged(Location location) {
        log.i("onLocationChanged...Location:" + location);
        if (location != null) {
            saveLocation(context, location.getLatitude(), location.getLongitude(), true);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        log.i("onStatusChanged...Provider:" + provider + " status:" + status + " extras:" + extras);
    }

    @Override
    public void onProviderEnabled(String provider) {
        log.i("onProviderEnabled...provider:" + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        log.i("onProviderDisabled...provider:" + provider);
    }

}
