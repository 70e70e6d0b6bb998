/*
 * Callback contract for components that follow the GPS service: location, time to fix, satellite
 * status and a general refresh. The constants name the LOCK_STATE broadcast and the extras
 * carrying the same data.
 */
package com.pellavio.gpslockprime.service;

import android.location.Location;

import com.pellavio.gpslockprime.model.Sat;

import java.util.List;

public interface LockState {

    String LOCK_STATE = "com.pellavio.gpslock.LOCKSTAT";
    String COMMAND = "command";
    String SET_LOCATION = "set_location";

    String LAT = "lat";
    String LON = "lon";
    String LOC_TEXT = "loc_text";
    String SET_FIX = "set_fix";
    String FIX_MS = "fix_ms";
    String ON_UPDATE = "on_update";
    String SET_STATUS = "set_status";
    String SATS_TEXT = "sats_text";

    void setLocation(Location location);

    void setFix(long ms);

    void onUpdate();

    void setStatusGps(List<Sat> s);
}
