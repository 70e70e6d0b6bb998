/*
 * Replaces Robolectric's LocationManager shadow for the tests. It keeps GpsStatus listeners in a
 * list, builds getGpsStatus answers from the last GnssStatus a test set, and records extra
 * commands. setSatellites is the only path that pushes satellite changes to the app.
 */
package com.pellavio.gpslockprime;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's device, not the app's: a LocationManager that, like a device running an app that
 * targets SDK 30, keeps GpsStatus listeners and answers getGpsStatus from the satellites a test
 * gives (Robolectric's own shadow refuses both above SDK 30).
 */
@Implements(LocationManager.class)
public class DeviceLocationManager extends ShadowLocationManager {
    private final List<GpsStatus.Listener> listeners = new ArrayList<>();
    private GnssStatus satellites;
    public final List<String> extraCommands = new ArrayList<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        listeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        // Returns null until a test sets satellites; the 0 is passed as the time to first fix.
        return satellites == null ? null : GpsStatus.create(satellites, 0);
    }

    @Implementation
    protected boolean sendExtraCommand(String provider, String command, Bundle extras) {
        // Each call is stored as provider:command and reported as accepted.
        extraCommands.add(provider + ":" + command);
        return true;
    }

    @Override
    public List<GpsStatus.Listener> getGpsStatusListeners() {
        return listeners;
    }

    /** The device sees these satellites and tells each listener. */
    public void setSatellites(GnssStatus status) {
        satellites = status;
        // Iterating a copy lets a listener remove itself during the callback without a
        // ConcurrentModificationException.
        for (GpsStatus.Listener listener : new ArrayList<>(listeners)) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }
}
