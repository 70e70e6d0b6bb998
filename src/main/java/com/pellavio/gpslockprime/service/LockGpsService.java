/*
 * Runs a foreground service that keeps the GPS receiver active until it gets and holds a position
 * fix, and shows progress in an ongoing notification. The static startService and stopService send
 * start and stop intents. onCreate posts the notification, and onStartCommand reads the launch
 * extras and preferences, takes a wake lock, optionally resets assisted-GPS data and calls
 * startGps. Location and satellite-status callbacks feed getInfo, which rebuilds the satellite
 * list and notification, while isFixed and fixed() detect and announce the first fix. Run state
 * sits in static fields for other components, and in-process LockState listeners plus two widget
 * broadcasts are told of changes.
 */
package com.pellavio.gpslockprime.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;

import com.pellavio.gpslockprime.Api;
import com.pellavio.gpslockprime.MainActivity;
import com.pellavio.gpslockprime.R;
import com.pellavio.gpslockprime.Widget;
import com.pellavio.gpslockprime.Widget2;
import com.pellavio.gpslockprime.model.Apps;
import com.pellavio.gpslockprime.model.MyPrefs;
import com.pellavio.gpslockprime.model.Sat;
import com.pellavio.gpslockprime.util.Alarm;
import com.pellavio.gpslockprime.util.TextUtils;
import com.pellavio.gpslockprime.util.Toast;
import com.pellavio.gpslockprime.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LocationListener and GpsStatus.Listener so it can register itself with
 * LocationManager; SERVICE, COMMAND and the UPDATE_* values used by commandReceiver come from
 * Commands.
 */
public class LockGpsService
        extends Service
        implements LocationListener, GpsStatus.Listener, Commands
{
    public static final String NOTY_CHANNEL_ID = "gps_locker_01";

    private static final String[] LOCATION_PERMS = {
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static final boolean USE_MULTIPROCESS = false;
    public static final boolean USE_BROADCASTING = false;

    public static final boolean USE_BIG_ICON = false;

    /**
     * Milliseconds without a location callback after which onGpsStatusChanged treats the fix as
     * lost.
     */
    private static final long LAST_FIX_DELAY = 3000;

    /**
     * Accuracy bound in metres for isFixed; a reported accuracy of 999 or worse never counts as a
     * fix.
     */
    private static final int ACCURACY_MIN = 999;

    public static final int NOTY_ID = 0x01;
    /**
     * ICON_A replaces ICON, the searching icon, when it cannot be loaded, and ICON_F marks a held
     * fix; setNoty compares against ICON to skip redundant rebuilds.
     */
    private static final int ICON_A = R.drawable.note;
    private static final int ICON_F = R.drawable.note_f;
    private static final int ICON = R.drawable.note_anim;


    /**
     * Static so the static helpers and other components can read run and fix state without a
     * reference to the service; onStartCommand sets isStarted and onDestroy clears it.
     */
    private static boolean isStarted = false;
    private static boolean isFix = false;

    /**
     * Static, so a listener stays registered across service restarts until it calls
     * unregisterStateListener.
     */
    private static final ArrayList<LockState> lockStates = new ArrayList<>();

    /**
     * Set once the first fix of a run has been announced, so fixed() shows its toast and alarms
     * only once; onStartCommand clears it.
     */
    private boolean fFix = false;
    /**
     * startms is stamped in startGps, and fixms is the time in ms from then to the first fix.
     */
    private long startms, fixms = 0;
    /**
     * Wall-clock time of the last onLocationChanged, compared with LAST_FIX_DELAY.
     */
    private long last_loc_time = 0;

    private LocationManager mLocationManager;

    private NotificationCompat.Builder notyBuilder;
    private NotificationManager notificationManager = null;

    /**
     * There is no duplicate check: a listener added twice is called twice per event, and each
     * unregister removes one entry.
     */
    public static void registerStateListener(LockState listener) {
        lockStates.add(listener);
    }
    public static void unregisterStateListener(LockState listener) {
        lockStates.remove(listener);
    }




    /**
     * Launch options are kept statically so the getters below can report them; shortcutappdisplock
     * holds the shortcut's own display-lock request, while displayLock is the resolved choice.
     */
    private static boolean displayLock = false;
    private static boolean shortcutappdisplock = false;
    private static boolean agpsrestart = false;
    private static boolean shortcutapp = false;
    private static String app = Apps.NONE_APP;
    private MyPrefs prefs;

    private BroadcastReceiver screenReceiver = null;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Last values posted in the notification; -1 means nothing has been posted yet, so the first
     * setNoty of a run always rebuilds.
     */
    private int visibleSats = -1;
    private int usedSats = -1;
    private int iconRes = -1;

    private static final String APP_WATCH = "app_watch";
    private boolean appWatch = false;
    /**
     * Fix state last reported to listeners, so that onUpdate fires only when the state flips.
     */
    private boolean tmpFix = false;
    private static final String DIPLAY_LOCK = "display_lock";
    private static final String AGPS_RESTART = "agps_restart";
    private static final String SHORTCUT_APP = "shortcut_app";
    private static final String ISAUTOSTART = "isautostart";

    private static final String SERVICE_START = "service_start";
    private static final String SERVICE_STOP = "service_stop";

    /**
     * Last figures shown: speed and acc are -1 without a fix, while lat and lon keep the last
     * fixed position and are shown only when both are nonzero.
     */
    private int speed = -1;
    private int acc = -1;
    private double lat = 0, lon = 0;
    /**
     * Reused by every getInfo call: it is cleared and refilled, so a list handed to listeners
     * changes on the next update.
     */
    private List<Sat> sats = new ArrayList<>();


    /**
     * Reapplies the display-lock preference: it rereads prefs, releases the current lock and
     * acquires a screen-dim lock if DISP_LOCK is on, or a partial lock otherwise. It does nothing
     * when the service is not running or when a shortcut requested the display lock, so that
     * request is not overridden.
     */
    private void wakeLockUpdate(){
        if (!isStarted || shortcutappdisplock) return;
        configurationUpdate();

        if (prefs.get(MyPrefs.DISP_LOCK, false)) {
            // Release first: setWakeLock overwrites the field, so a lock still held would lose its
            // only reference.
            setWakeUnlock();
            setWakeLock(this, true);
        } else {
            setWakeUnlock();
            setWakeLock(this, false);
        }
    }

    private void configurationUpdate(){
        Log.d("CFG", "update");
        // Replaces the cached MyPrefs so later reads see changed settings.
        prefs = new MyPrefs(this);
    }

    /**
     * Registers or unregisters the screen on/off receiver to match DISP_OFF; both calls tolerate
     * being repeated.
     */
    private void screenStateUpdate(){
        configurationUpdate();
        if (prefs.getBool(MyPrefs.DISP_OFF))
            registerScreenReceiver();
        else
            unregiserScreenReceiver();
    }

    /**
     * Handles sendCommand broadcasts while the service is alive, being registered in onCreate and
     * removed in onDestroy. Broadcasts without the SERVICE action, extras or a command string are
     * ignored, and so are unknown commands.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent.getAction() != null)
                    && (intent.getAction().equals(SERVICE))) {
                if (intent.getExtras() != null) {
                    String value = intent.getExtras().getString(COMMAND);
                    if (value == null) return;

                    Log.d("COMMAND", value );
                    switch (value){
                        case UPDATE_CFG:
                            configurationUpdate();
                            break;
                        case UPDATE_WK:
                            wakeLockUpdate();
                            break;
                        case UPDATE_SCR:
                            screenStateUpdate();
                            break;
                    }
                }
            }
        }
    };

    /**
     * Asks the GPS provider to drop its assistance data and then to reinject XTRA data and time,
     * and confirms with a toast. A SecurityException from missing location permission is logged
     * and shown as the access-error toast instead.
     */
    public static void agpsUpdate(Context context){
        try {
            LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (mLocationManager == null) return;

            mLocationManager.sendExtraCommand(LocationManager.GPS_PROVIDER,
                    "delete_aiding_data", null);
            // The same empty Bundle is passed to both injection commands.
            Bundle extras = new Bundle();
            mLocationManager.sendExtraCommand(LocationManager.GPS_PROVIDER,
            "force_xtra_injection", extras);
            mLocationManager.sendExtraCommand(LocationManager.GPS_PROVIDER,
                    "force_time_injection", extras);
            Toast.makeText(context, context.getString(R.string.agpsr), Toast.LENGTH_SHORT).show();


        } catch (SecurityException e){
            Log.e("UPDATEGPS", e.toString(), e);
            Toast.makeText(context, context.getString(R.string.accgpserr), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The shorter overloads fill defaults: no shortcut, no display lock, no AGPS restart, no
     * watched app and not autostart.
     */
    public static void startService(Context context){
       startService(context, false, false, false,  Apps.NONE_APP, false);
    }


    public static void startService(Context context, boolean shortcutapp){
        startService(context, false, false, false,  Apps.NONE_APP, shortcutapp);
    }

    public static void startService(Context context, boolean shortcutapp, boolean displock, boolean agps, String app){
        startService(context, shortcutapp, displock, agps, app,  false);
    }

    /**
     * Does nothing while isStarted is true; the options travel as intent extras that
     * onStartCommand reads.
     */
    public static void startService(Context context, boolean shortcutapp, boolean displock, boolean agps, String app, boolean isautostart){
        Utils.Log("LockGpsService", "start");
        if (!LockGpsService.isStarted(context)) {
            Intent intent = new Intent(context, LockGpsService.class);
            intent.setAction(SERVICE_START);
            intent.putExtra(SHORTCUT_APP, shortcutapp);
            intent.putExtra(DIPLAY_LOCK, displock);
            intent.putExtra(APP_WATCH, app);
            intent.putExtra(AGPS_RESTART, agps);
            intent.putExtra(ISAUTOSTART, isautostart);
            // Above N_MR1 a start must go through startForegroundService; onCreate then calls
            // startForeground under the same version test.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
                context.startForegroundService(intent);
            else
                context.startService(intent);
        }
    }


    /**
     * Only acts while isStarted is true; onDestroy then does the cleanup.
     */
    public static void stopService(Context context){
        Utils.Log("LockGpsService", "stop");
        if (LockGpsService.isStarted(context)) {
            Intent intent = new Intent(context, LockGpsService.class);
            intent.setAction(SERVICE_STOP);
            context.stopService(intent);
        }
    }



    /**
     * Builds and posts the ongoing notification: an expanded text with in-use/visible counts,
     * accuracy, speed and, when mode is set, coordinates, plus a shorter collapsed text without
     * coordinates. An acc or speed of -1 leaves that line out. For sats 10, useSats 7, acc 5 and
     * speed -1, the text reads the in_use label with 7/10, then the acc label with 5.0 and a feet
     * or metre suffix chosen by MILES.
     */
    private synchronized void setNoty(int sats, int useSats, float acc, float speed, int icon, double lat, double lon, boolean mode){
        // Skips the rebuild when both satellite counts are unchanged and both the last posted and
        // the new icon are the searching icon.
        if (visibleSats==sats && usedSats==useSats && iconRes==ICON && icon==ICON)
            return;

        // If the animated searching icon fails to load, ICON_A is used; iconRes then stores
        // ICON_A, so the skip test above no longer matches and each later call rebuilds.
        if (icon == ICON) {
            Drawable bm;
            bm = ResourcesCompat.getDrawable(getResources(), ICON, null);
            if (bm == null) {
                icon = ICON_A;
            }
        }

        // A fresh MyPrefs keeps the MILES unit choice current.
        MyPrefs prefs = new MyPrefs(this);
        boolean inf = prefs.getBool(MyPrefs.MILES);

        // Stored before building so the next call can compare against them.
        this.visibleSats = sats;
        this.usedSats = useSats;
        this.iconRes = icon;

        StringBuilder text = new StringBuilder();
        text.append(getString(R.string.in_use)).append(" ");
        text.append(Integer.toString(useSats))
                .append("/")
                .append(Integer.toString(sats));

        if (acc > -1) {
            text.append("\n");
            text.append(getString(R.string.acc));
            text.append(" ");
            text.append(Float.toString(acc));
            if (inf) {
                text.append(getString(R.string.feet));
            } else {
                text.append(getString(R.string.metr));
            }
        }

        if (speed > -1) {
            text.append("\n");
            text.append(getString(R.string.speed));
            text.append(" ");
            text.append(Float.toString(speed));
            if (inf) {
                text.append(getString(R.string.milesh));
            } else {
                text.append(getString(R.string.kmch));
            }
        }

        // Coordinates appear only in the expanded text, and only when a fix is held (mode) and
        // both values are nonzero.
        if ((lat!=0) && (lon!=0) && (mode)) {
            text.append("\n");
            text.append(lat).append("  ").append(lon);
        }

        StringBuilder text2 = new StringBuilder();

        text2.append(getString(R.string.in_use)).append(" ");
        text2.append(Integer.toString(useSats))
                .append("/")
                .append(Integer.toString(sats));

        if (acc > -1) {
            text2.append("\n");
            text2.append(getString(R.string.acc2));
            text2.append(" ");
            text2.append(Float.toString(acc));
            if (inf) {
                text2.append(getString(R.string.feet));
            } else {
                text2.append(getString(R.string.metr));
            }
        }

        if (speed > -1) {
            text2.append("\n");
            text2.append(getString(R.string.speed2));
            text2.append(" ");
            text2.append(Float.toString(speed));
            if (inf) {
                text2.append(getString(R.string.milesh));
            } else {
                text2.append(getString(R.string.kmch));
            }
        }



        String msg = text.toString();
        String msg2 = text2.toString();

        // BigTextStyle shows the longer text when the notification is expanded; the collapsed view
        // shows msg2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notyBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        }
        notyBuilder.setContentText(msg2);




        // The icon changes per call: searching, fallback or fixed.
        notyBuilder.setSmallIcon(icon);

        Notification noty = notyBuilder.build();

        if (noty != null) {
            notificationManager.notify(NOTY_ID, noty);
        }
    }


    /**
     * Creates the notification channel and the shared builder that setNoty updates, so it must run
     * before any setNoty call and before onCreate builds the foreground notification. Tapping
     * opens MainActivity, and the unlock action opens Api with action STOP.
     */
    private void prepareNoty(){
        PendingIntent pend = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

        Intent unlock = new Intent(this, Api.class);
        unlock.setAction("STOP");
        PendingIntent unlockPend = PendingIntent.getActivity(this, 0, unlock, 0);

        BitmapDrawable bm;
        bm = (BitmapDrawable) ResourcesCompat.getDrawable(this.getResources(), R.mipmap.icon_t, null);

        // The channel has low importance with lights and vibration off, so the frequent updates
        // stay quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(NOTY_CHANNEL_ID, name, importance);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }


        // Ongoing, not auto-cancelled and alerting only once, so repeated notify calls do not
        // re-alert.
        notyBuilder = new NotificationCompat.Builder(this, NOTY_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(false)
                .setColor(ResourcesCompat.getColor(getResources(), R.color.green, null))
                .setContentIntent(pend)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setNumber(0)
                .addAction(R.drawable.ic_unlock, getString(R.string.unlock), unlockPend);

        if (USE_BIG_ICON) {
            if (bm != null)
                notyBuilder.setLargeIcon(bm.getBitmap());
        }
    }


    /**
     * When the app's task is removed, stops the service and closes the activities.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopService(this);
        MainActivity.finishAll();
    }

    /**
     * Not bindable; control goes through intents and command broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as delivered when the system recreates a sticky service, is ignored, so
        // GPS stays off until a new start intent arrives.
        if (intent == null) return START_STICKY;

        if (intent.getAction()!=null && intent.getAction().equals(SERVICE_START)) {
            Utils.Log("LockGpsService", "start_command");
            // Set before the checks below because stopService only acts while isStarted is true.
            isStarted = true;
            fFix = false;
            fixms = 0;

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    stopService(this);
                    return super.onStartCommand(intent, flags, startId);
            }

            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (mLocationManager != null) {
                if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    stopService(this);
                    return super.onStartCommand(intent, flags, startId);
                }
            }

            shortcutapp = intent.getBooleanExtra(SHORTCUT_APP, false);

            shortcutappdisplock =  intent.getBooleanExtra(DIPLAY_LOCK, false);
            // Display lock comes from the DISP_LOCK preference for normal starts and from the
            // shortcut's extra for shortcut starts; for example, the preference on with a shortcut
            // start and DIPLAY_LOCK false gives no display lock.
            if ((prefs.getBool(MyPrefs.DISP_LOCK) && !shortcutapp) || (shortcutappdisplock && shortcutapp))
                displayLock = true;
            else displayLock = false;

            agpsrestart =  intent.getBooleanExtra(AGPS_RESTART, false);
            app =  intent.getStringExtra(APP_WATCH);
            // appWatch is only set here and cleared in onDestroy; a missing extra leaves app null.
            if (app != null && !app.equals(Apps.NONE_APP)) appWatch = true;

            //set wake CPU lock
            setWakeLock(this, displayLock);

            if (prefs.getBool(MyPrefs.DISP_OFF)) registerScreenReceiver();
            // The AGPS reset follows the same pattern: the RESTART preference on normal starts,
            // the AGPS_RESTART extra on shortcut starts.
            if ((prefs.getBool(MyPrefs.RESTART) && !shortcutapp) || (agpsrestart && shortcutapp))
                agpsUpdate(this);


            // Clears the notification cache and fix state so the first setNoty of this run
            // rebuilds.
            visibleSats = -1;
            usedSats = -1;
            iconRes = -1;
            isFix = false;
            fixms = 0;
            startGps();
        }
        // START_STICKY asks the system to recreate the service after it is killed; that call gets
        // a null intent.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Utils.Log("LockGpsService", "create");
        // Command broadcasts are accepted for the whole life of the service.
        registerReceiver(commandReceiver,
                new IntentFilter(SERVICE));

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        prepareNoty();

        // startForeground has to follow startForegroundService promptly, so the notification is
        // posted here rather than in onStartCommand.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            Notification noty = notyBuilder.build();
            if (noty !=null) startForeground(NOTY_ID, noty);
            else {
                stopService(this);
            }
        }

        // Loaded here so that onStartCommand can read preferences.
        prefs = new MyPrefs(this);
    }

    /**
     * Creates a wake lock of the chosen level: screen-dim keeps the screen on but dimmed, while
     * partial keeps only the CPU running. It is acquired with the preference timeout so it
     * releases itself, and it overwrites the field, so callers release any previous lock first.
     */
    private void setWakeLock(Context context, boolean mode) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        int wl;
        if (mode) wl = PowerManager.SCREEN_DIM_WAKE_LOCK;
        else wl = PowerManager.PARTIAL_WAKE_LOCK;
        if (pm!=null) {
            this.wakeLock = pm.newWakeLock(wl, MyPrefs.WU_TAG);
            this.wakeLock.acquire(prefs.getTimeOut());
        }

    }

    /**
     * release() throws a RuntimeException if the lock is no longer held, for example after its
     * timeout; that is ignored and the field is cleared either way.
     */
    private void setWakeUnlock () {
        if (this.wakeLock!= null){
            try {
                this.wakeLock.release();
            } catch (RuntimeException err){} //NOSONAR
            this.wakeLock = null;
        }
    }


    /**
     * Pauses GPS while the screen is off and resumes it when the screen comes back on; startGps
     * does nothing once the service has stopped.
     */
    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent==null) return;
            if (intent.getAction()==null) return;

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stopGps();
            }
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                startGps();
            }
        }
    }

    private void registerScreenReceiver(){
        // The null check keeps a second call from registering another receiver.
        if (this.screenReceiver==null){
            final IntentFilter theFilter = new IntentFilter();
            theFilter.addAction(Intent.ACTION_SCREEN_ON);
            theFilter.addAction(Intent.ACTION_SCREEN_OFF);
            this.screenReceiver = new ScreenReceiver();
            registerReceiver(this.screenReceiver, theFilter);
        }
    }

    private void unregiserScreenReceiver(){
        if (this.screenReceiver!=null){
            // A failure to unregister is printed and the field is still cleared, so a later
            // register works.
            try{
                unregisterReceiver(this.screenReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }
            this.screenReceiver = null;
        }
    }



    /**
     * Needs fine or coarse location permission, otherwise it shows the error toast. It requests
     * GPS updates at the preferred interval with no minimum distance, listens for satellite
     * status, records the start time for time-to-fix and posts the searching notification. It
     * relies on mLocationManager being set by onStartCommand.
     */
    private void startGps(){
        if (!isStarted) return;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            showAccessErr();
            return;
        }
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                prefs.getGpsTime(), 0, this);
        mLocationManager.addGpsStatusListener(this);
        startms = System.currentTimeMillis();

        // Zero counts, with no accuracy, speed or coordinates.
        setNoty(0, 0, -1, -1, ICON, 0, 0,false);
        updateButtonState();
    }

    private void stopGps(){
        if (this.mLocationManager!=null) {
            // The status listener is removed before the permission check, so it is detached even
            // when location updates cannot be removed.
            mLocationManager.removeGpsStatusListener(this);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                showAccessErr();
                return;
            }
            mLocationManager.removeUpdates(this);
        }
    }


    @Override
    public void onDestroy() {
        isStarted = false;
        fixms = 0;
        startms = 0;

        notificationManager.cancel(NOTY_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.deleteNotificationChannel(NOTY_CHANNEL_ID);
        shortcutappdisplock = false;
        appWatch = false;
        stopGps();
        unregiserScreenReceiver();
        setWakeUnlock();
        updateButtonState();
        unregisterReceiver(commandReceiver);
        Utils.Log("LockGpsService", "destroy");
    }

    /**
     * Calls onUpdate on each in-process listener and sends WUPDATE to both widget providers so
     * they redraw.
     */
    private void updateButtonState(){
        for(LockState st : lockStates){
            st.onUpdate();
        }
        final Intent intent = new Intent(this, Widget.class);
        intent.setAction(MyPrefs.WUPDATE);
        sendBroadcast(intent);

        final Intent intent2 = new Intent(this, Widget2.class);
        intent2.setAction(MyPrefs.WUPDATE);
        sendBroadcast(intent2);
    }

    /**
     * A fix needs accuracy under ACCURACY_MIN, nonzero latitude and longitude, and at least three
     * satellites marked as used. For example, accuracy 12 m with 4 used satellites passes, while 2
     * used satellites or an accuracy of 1200 m fail. A null location or list gives false.
     */
    private boolean isFixed(Location loc, List<Sat> sats){
        boolean res = false;
        if (loc==null || sats==null) return false;
        int useSats = 0;

        for (int i = 0,m=sats.size();i<m;i++){
            if (sats.get(i).isFix()) useSats++;
        }

       if (loc.getAccuracy() < ACCURACY_MIN && loc.getLongitude() != 0
                && loc.getLatitude() != 0 && useSats > 2) {

            res = true;
       }
        return res;
    }


    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        //no used
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Stamps the time for onGpsStatusChanged and passes the location to listeners; sendInfo
        // then refreshes the satellite list and notification, and the fix state is judged from
        // that list.
        last_loc_time = System.currentTimeMillis();
        for(LockState st : lockStates){
            st.setLocation(loc);
        }

        if (isFixed(loc, sendInfo(loc))) {
            isFix = true;
            fixed();
        } else {
            isFix = false;
        }

        // Listeners get onUpdate only when the fix state changes, not on every location.
        if (tmpFix != isFix) {
            for (LockState st : lockStates) {
                st.onUpdate();
            }
            tmpFix = isFix;
        }



    }

    private void showAccessErr(){
        Toast.makeText(this, getString(R.string.accgpserr), Toast.LENGTH_LONG).show();
    }


    /**
     * Runs once per start because of fFix. Time to fix is measured from startGps: startms 10,000
     * and now 52,500 gives 42,500 ms, shown as 42 sec by integer division. Vibrates and plays a
     * sound if those preferences are on.
     */
    private void fixed() {

        if (this.fFix) return;
	    fixms = System.currentTimeMillis() - startms;

        for(LockState st : lockStates){
            st.setFix(fixms);
        }

        Toast.makeText(this, getString(R.string.fixed) + ": "+
                getString(R.string.fix)+
                " "+ Long.toString(fixms /1000) + " " +
                getString(R.string.sec), Toast.LENGTH_LONG).show();

        if (prefs.getBool(MyPrefs.VIBRATE)) Alarm.Vibro(this);
        if (prefs.getBool(MyPrefs.SOUND)) Alarm.Sound(this);
        this.fFix = true;
   }

    @Override
    public void onGpsStatusChanged(int event) {
        // Status events keep arriving without locations, so a last location older than
        // LAST_FIX_DELAY drops the fix; tmpFix is reset only while listeners exist, so the next
        // fix triggers onUpdate again.
        if ((System.currentTimeMillis()-last_loc_time) > LAST_FIX_DELAY) {
            isFix = false;
            if (lockStates.size()>0) {
                tmpFix = false;
            }
        }
        // With no location, a still-held fix keeps the previous speed, accuracy and coordinates in
        // the notification.
        sendInfo(null);
    }



    /**
     * Fills the satellite list and notification, hands the same list to each listener and returns
     * it for isFixed.
     */
    private List<Sat> sendInfo(Location loc) {
        List<Sat> list = getInfo(loc);
        for(LockState st : lockStates){
            st.setStatusGps(list);
        }
        return list;
    }

    /**
     * Rebuilds sats from the GPS status, which needs fine permission; an NPE from getGpsStatus is
     * caught and leaves the list empty. With at least one used satellite and a held fix, it shows
     * the fixed icon and, given a location, updates speed, accuracy and position. Otherwise it
     * shows the searching icon and resets speed and accuracy to -1.
     */
    private List<Sat> getInfo(Location loc) {

        sats.clear();
        MyPrefs prefs = new MyPrefs(this);
        boolean inf = prefs.getBool(MyPrefs.MILES);

        int countSats = 0, useSats = 0;
        GpsStatus status = null;
        int icon;
        if (mLocationManager != null) {

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                try {
                    status = mLocationManager.getGpsStatus(null);
                } catch (NullPointerException er) {
                    er.printStackTrace();
                }

                if (status != null) {
                    for (GpsSatellite s : status.getSatellites()) {
                        Sat sat = new Sat(s.getPrn(), s.usedInFix(), s.getSnr());
                        sats.add(sat);
                        countSats++;
                        if (s.usedInFix()) useSats++;
                    }
                }
            }
        }

        if (useSats > 0 && isFix) {
            icon = ICON_F;
            if (loc!=null) {
                // Speed goes through Utils.convertSpeed, then kmhToMph in miles mode, is rounded
                // to two decimals and truncated to int, so 12.347 becomes 12.35 and then 12.
                // Accuracy is converted to feet in miles mode.
                double mspd = Utils.convertSpeed(loc.getSpeed());
                if (inf) {
                    speed = (int) Utils.roundDecimal(Utils.kmhToMph(mspd), 2);
                    this.acc = (int) Utils.meterToFeet(loc.getAccuracy());
                } else {
                    speed = (int) Utils.roundDecimal(mspd, 2);
                    this.acc = (int) loc.getAccuracy();
                }
                this.lat = loc.getLatitude();
                this.lon = loc.getLongitude();
            }
        } else {
            icon = ICON;
            speed = -1;
            this.acc = -1;
        }

        setNoty(countSats, useSats, this.acc, speed, icon, lat, lon, isFix);
        return sats;
    }

    /**
     * Broadcasts a command that a running service's commandReceiver handles.
     */
    public static void sendCommand(Context context, String value){
        Intent inInfo = new Intent(SERVICE);
        inInfo.putExtra(COMMAND, value);
        context.sendBroadcast(inInfo);
    }

    /**
     * Publishes the location as a LOCK_STATE broadcast with latitude, longitude and text in the
     * MILES unit; a null location is ignored.
     */
    private void setLocation(Location l){
        if (l==null) return;
        double lat = l.getLatitude();
        double lon = l.getLongitude();
        String text = TextUtils.getLocationText(this, l, prefs.getBool(MyPrefs.MILES));
        Intent inInfo = new Intent(LockState.LOCK_STATE);
        inInfo.putExtra(LockState.COMMAND, LockState.SET_LOCATION);
        inInfo.putExtra(LockState.LAT, lat);
        inInfo.putExtra(LockState.LON, lon);
        inInfo.putExtra(LockState.LOC_TEXT, text);
        sendBroadcast(inInfo);
    }

    /**
     * Broadcast form of the time to fix.
     */
    private void setFix(long ms){
        Intent inInfo = new Intent(LockState.LOCK_STATE);
        inInfo.putExtra(LockState.COMMAND, LockState.SET_FIX);
        inInfo.putExtra(LockState.FIX_MS, ms);
        sendBroadcast(inInfo);
    }

    /**
     * Broadcast form of onUpdate.
     */
    private void onUpdate(){
        Intent inInfo = new Intent(LockState.LOCK_STATE);
        inInfo.putExtra(LockState.COMMAND, LockState.ON_UPDATE);
        sendBroadcast(inInfo);
    }

    /**
     * Broadcast form of the satellite status, as text from TextUtils.satsToString.
     */
    private void setStatusGps(List<Sat> s){
        Intent inInfo = new Intent(LockState.LOCK_STATE);
        inInfo.putExtra(LockState.COMMAND, LockState.SET_STATUS);
        inInfo.putExtra(LockState.SATS_TEXT, TextUtils.satsToString(s));
        sendBroadcast(inInfo);
    }

    /**
     * Returns the static flag; the context is not read.
     */
    public static boolean isStarted(Context context) {
        return isStarted;
    }

    public static boolean isFix() {
        return isFix;
    }

    /**
     * Reports the shortcut's display-lock request, not the resolved displayLock.
     */
    public static boolean getDisplayLock() {
        return shortcutappdisplock;
    }

    public static boolean getAgpsRestart() {
        return agpsrestart;
    }

    public static String getApp() {
        return app;
    }
}
