package com.fenvilix.features.location.v5;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.features.location.service.SmsLocationIntentService;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.webservices.core.dto.LocationDTO;

import java.util.Date;

/**
 * Requests the current location for upload and, if requested, for the SMS lock
 */

public class UpdateLocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built once in onCreate and reused by every start command, so a later start on a connected
     * client skips the connect step.
     */
    private GoogleApiClient apiClient;
    private ISettings settings;
    private String lockSmsNumber = "";
    private LocationUpdateListener locationListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // The connection callbacks make onConnected run handleLastLocation, so a start on a
        // disconnected client defers the lookup until the connection completes.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // check for permission
        settings = Hub.getSettings(getApplicationContext());
        // Either fine or coarse location permission is enough.
        Boolean hasLocationPermission = PermissionHelper.hasPermission(getApplicationContext(), UserPermission.LOCATION) ||
                PermissionHelper.hasPermission(getApplicationContext(), UserPermission.COARSE_LOCATION);

        // Both the stored location agreement and a runtime permission are required; otherwise the
        // service reports the denial and stops without connecting.
        if (settings.getLocationAgreed() && hasLocationPermission) {
            // A start without this extra keeps the number from an earlier start. It is read before
            // a connected client handles the location at once.
            if (intent.hasExtra("LockSmsNumber"))
                this.lockSmsNumber = intent.getStringExtra("LockSmsNumber");

            // request location finder
            if (!apiClient.isConnected()) {
                apiClient.connect();
            } else {
                handleLastLocation();
            }
        } else {
            AnalyticsTracker.sendAnalyticsEvent(getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_DENIED, "LOCATION_PERMISSION_DENIED");
            this.stopSelf();
        }

        // Not restarted if the process is killed, so a pending location request is simply dropped.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (apiClient != null && apiClient.isConnected())
            apiClient.disconnect();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * The battery level is stored as a string; an empty value means none is known.
     */
    private String getBatteryLevel() {
        SharedPreferences preferences = getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
        return preferences.getString("batteryLevel", "");
    }

    @Override
    public void onConnected(Bundle bundle) {
        handleLastLocation();
    }

    private void handleLastLocation() {
        Location location = null;

        // The permission can be revoked after the check in onStartCommand, so getLastLocation may
        // still throw SecurityException.
        try {
            // get last location
            location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        } catch (SecurityException ex) {
            // send analytics event
            if (settings != null)
                AnalyticsTracker.sendException(getApplicationContext(), "LocationService Exception", settings.getTagCode(), ex);
            AnalyticsTracker.sendAnalyticsEvent(getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_DENIED, "LOCATION_PERMISSION_DENIED");
            stopSelf();
            return;
        }

        // no last location available, make new request
        if (location == null) {
            requestLocation();
        }
        // last location expired, request new location
        else if ((System.currentTimeMillis() - location.getTime()) > (5 * 60000)) {
            requestLocation();
        }
        // process last location
        else {
            LocationDTO locationDTO = toLocationDTO(location);

            // send location dto
            Hub.getInstance(getApplicationContext()).events().raiseEvent(IUploadEvent.class, locationDTO);

            // start sms lock message service
            if (!TextUtils.isEmpty(this.lockSmsNumber)) {
                Intent serviceIntent = new Intent(getApplicationContext(), SmsLocationIntentService.class);
                serviceIntent.putExtra("Number", this.lockSmsNumber);
                serviceIntent.putExtra("Latitude", locationDTO.getLatitude());
                serviceIntent.putExtra("Longitude", locationDTO.getLongitude());
                getApplicationContext().startService(serviceIntent);
            }

            // A fresh last location ends the service, as an accepted update does.
            stopSelf();
        }
    }

    private void requestLocation() {
        Log.d("UpdateLocation", "Requesting location");
        // stopLocationUpdates removes whichever listener this field holds when it runs.
        this.locationListener = new LocationUpdateListener();

        final LocationRequest locationRequest = LocationRequest.create();
        // The cast makes 10 * 60000 = 600000 ms a long, so updates expire after ten minutes even
        // without a usable fix. Updates are requested every 20 s but are accepted as often as
        // every 4 s.
        locationRequest
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setExpirationDuration((long)10 * 60000)
                .setInterval(20000)
                .setFastestInterval(4000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(this.apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationResult) {
                final Status status = locationResult.getStatus();

                switch (status.getStatusCode()) {
                    // There is no break here, so this case falls through into SUCCESS and still
                    // requests updates after reporting the disabled settings.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // location settings are not satisfied, report it and request updates anyway
                        AnalyticsTracker.sendAnalyticsEvent(getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_SETTINGS_DISABLED, "LOCATION_SETTINGS_DISABLED");

                    case LocationSettingsStatusCodes.SUCCESS:
                        // location settings are satisfied
                        try {
                            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
                        } catch (SecurityException ex) {
                            Log.e("UpdateLocation", ex.toString());

                            // send analytics event
                            if (settings != null)
                                AnalyticsTracker.sendException(getApplicationContext(), "LocationService Exception", settings.getTagCode(), ex);
                            AnalyticsTracker.sendAnalyticsEvent(getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_DENIED, "LOCATION_PERMISSION_DENIED");
                            stopSelf();
                            break;
                        }
                        break;

                    // No updates are requested here and the service is not stopped.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // location settings cannot be changed
                        AnalyticsTracker.sendAnalyticsEvent(getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_SETTINGS_DISABLED, "LOCATION_SETTINGS_DISABLED");
                        break;

                    // Any other status code requests nothing.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Ignored; nothing is reset or re-requested.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        // Any connection failure ends the service; it does not retry.
        Log.e("UpdateLocation", "GoogleServices connection lost");
        this.stopSelf();
    }

    /**
     * Accepts the first fix that is accurate enough, uploads it, and then shuts everything down.
     */
    private class LocationUpdateListener implements com.google.android.gms.location.LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Accuracy is in metres. Fixes worse than 1000 m are skipped, and updates continue
            // until a good fix arrives or the request expires.
            Log.d("UpdateLocation", "onLocationChanged");
            // low accuracy, waiting for better result
            if (location.getAccuracy() > 1000)
                return;

            // assign new location
            LocationDTO locationDTO = toLocationDTO(location);

            // send location dto
            Hub.getInstance(getApplicationContext()).events().raiseEvent(IUploadEvent.class, locationDTO);

            // Updates are removed and the client disconnected only after the upload event is
            // raised, so no further fixes reach this listener.
            stopLocationUpdates();

            // start sms lock message service
            if (!TextUtils.isEmpty(lockSmsNumber)) {
                Intent serviceIntent = new Intent(getApplicationContext(), SmsLocationIntentService.class);
                serviceIntent.putExtra("Number", lockSmsNumber);
                serviceIntent.putExtra("Latitude", locationDTO.getLatitude());
                serviceIntent.putExtra("Longitude", locationDTO.getLongitude());
                getApplicationContext().startService(serviceIntent);
            }

            // One accepted fix ends the service.
            stopSelf();
        }
    }

    /**
     * Removal needs a connected client, so both steps are skipped when the client is already
     * disconnected.
     */
    private void stopLocationUpdates() {
        // stop location updates
        if (this.apiClient != null && this.apiClient.isConnected() && this.locationListener != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this.locationListener);
        }

        // disconnect api client
        if (this.apiClient != null && this.apiClient.isConnected())
            this.apiClient.disconnect();
    }

    private LocationDTO toLocationDTO(Location location) {
        LocationDTO locationDTO = new LocationDTO();
        locationDTO.setLatitude(location.getLatitude());
        locationDTO.setLongitude(location.getLongitude());
        locationDTO.setAccuracy(location.getAccuracy());
        locationDTO.setCmdType("LOCATION");
        // The timestamp is the fix time, not the upload time. Location.getTime is milliseconds
        // since the epoch, which is why the zone is labelled UTC.
        locationDTO.setTimestamp(new Date(location.getTime()));
        locationDTO.setTimeZoneId("UTC");

        // set location type
        switch (location.getProvider()) {
            // Network fixes are reported as "WIFI"; any other provider name maps to "UNKNOWN".
            case LocationManager.GPS_PROVIDER:
                locationDTO.setType("GPS");
                break;
            case LocationManager.NETWORK_PROVIDER:
                locationDTO.setType("WIFI");
                break;
            default:
                locationDTO.setType("UNKNOWN");
                break;
        }

        // A non-empty preference must hold an integer string, because Integer.parseInt throws on
        // anything else.
        if(!TextUtils.isEmpty(getBatteryLevel()))
            locationDTO.setBatteryLevel(Integer.parseInt(getBatteryLevel()));

        return locationDTO;
    }
}
