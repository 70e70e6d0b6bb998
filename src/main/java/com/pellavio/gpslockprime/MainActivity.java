/*
 * Hosts a two-page screen that starts and stops LockGpsService, shows the satellites and location
 * it reports, and can open a chosen app once the service reports a fix. Service state arrives
 * through the LockState callbacks, which are active after registerStateListener, and through
 * statusReceiver intents that carry a COMMAND extra; both paths lead into setStatusBars,
 * setLocation, update or fix. The page views are built by the two static fragments, which call
 * back into the static mMain to wire widgets into this activity's fields; GuiReady turns true only
 * after the satellite page is wired. Static flags (mRunned, autostartcancel, appStarted) outlive
 * single instances and decide when onResume and fix() start the service or the app. Shortcut
 * extras on the launching intent replace the stored app and pass display-lock and AGPS options to
 * the service.
 */
package com.pellavio.gpslockprime;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pellavio.gpslockprime.activity.widgets.AppsListAdapter;
import com.pellavio.gpslockprime.model.AppInfo;
import com.pellavio.gpslockprime.model.Apps;
import com.pellavio.gpslockprime.model.GSat;
import com.pellavio.gpslockprime.model.MyPrefs;
import com.pellavio.gpslockprime.model.Sat;
import com.pellavio.gpslockprime.service.Commands;
import com.pellavio.gpslockprime.service.LockGpsService;
import com.pellavio.gpslockprime.service.LockState;
import com.pellavio.gpslockprime.util.Alarm;
import com.pellavio.gpslockprime.util.TextUtils;
import com.pellavio.gpslockprime.util.Toast;
import com.pellavio.gpslockprime.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implementing LockState lets LockGpsService push onUpdate, setLocation, setStatusGps and setFix
 * straight into this activity while it is registered as a state listener, which happens between
 * satellite page setup or onResume and onPause.
 */
public class MainActivity extends FragmentActivity implements LockState {

    // **** Build settings
    public static final boolean DEBUG = false;
    /**
     * Read only in onBackPressed: while true, pressing back with the service running asks before
     * quitting instead of just moving the task to the back.
     */
    private static final boolean SHOW_CLOSE_DIALOG = true;
    private static final boolean SHOW_POLICY_ON_START = true;
    private static final boolean BGLOC = false;

    // **** Prime settings
    private static final boolean SHOW_PRIME_BTN = false;
    private static final boolean SHOW_RATEUS_BTN = false;

    /**
     * Returned by SectionsPagerAdapter.getCount; page 0 is the satellite view and page 1 the
     * settings view, and currentTab uses the same numbering.
     */
    public static final int TABS = 2;
    /**
     * Delay used before each deferred startService or startApp call in onResume and aGpsRestart,
     * so a just-stopped service or a just-resumed screen has a second to settle first.
     */
    private static final int START_DELAY = 1000; // 1 sec
    /**
     * After an app is launched, afterAppStart waits this long before releasing the wake lock and,
     * when force-close applies, before stopping the service.
     */
    public static final int WAIT_BEFORE_UNLOCK = 5000; // =5sec


    //Shortcut State
    private boolean shortcutappstart = false;
    private boolean shortcutappclose = false;
    private boolean shortcutappdisplock = false;
    private boolean shortcutappagps = false;
    /**
     * The shortcut fields are filled by updateShortcut from the current intent. While shortcutapp
     * holds a package other than Apps.NONE_APP, getApp uses it instead of the stored
     * APPSTARTCLASS; the extra may also be missing, which leaves null here, and getApp and
     * startApp both check for that.
     */
    private String shortcutapp = Apps.NONE_APP;

    //GUI state;
    private static int currentTab = 0;
    /**
     * Set once startApp has launched an app; fix() will not launch again while it is true.
     * stopService and setStopApp clear it, so the next fix after a restart may launch the app
     * again.
     */
    private static boolean appStarted = false;
    private static final int GLONASS = 64;
    private static final int BEIDOU = 100;
    private static final boolean LEGACY_DEVICE = false;
    /**
     * Number of satellite rows inflated in satteliteSetup; setStatusBars draws at most this many
     * entries, while the in-view count still shows the full list size.
     */
    private static final int SATS = 48;
    private static final boolean BOTH_BTN = true;
    private static final boolean FORCE_EXIT = false;
    /**
     * Shared scale for all signal bars. It only grows: whenever a reported power exceeds it, it
     * becomes that power plus MAX_SIGNAL_UP, capped at 100. Example: start 50, a satellite at 52
     * lifts it to 57; a later 98 lifts it to 100, not 103. Being static, it keeps the raised value
     * across activity instances.
     */
    private static float MAX_SIGNAL = 50;
    private static final float MAX_SIGNAL_UP = 5;
    /**
     * setStatusBars resets the accuracy text through clearAccuracy whenever fewer than this many
     * drawn satellites are marked as used in the fix.
     */
    private static final int FINESAT = 4; // satellites in use needed for a fine fix
    /**
     * True when the legacy Samsung layout was loaded; setTab then changes the samslogo and stitle
     * views instead of the toolbar, which is null in that layout.
     */
    private static boolean emtbar = false;

    // Main
    private ProgressDialog wait;
    private ViewPager mViewPager;
    /**
     * Position of the buy entry within R.menu.main; onCreate keeps that item so initPrime can hide
     * or show it. Reordering the menu resource changes which item this picks.
     */
    private static final int MENU_BUY_INX = 4;

    /**
     * Navigation icon shown on the satellite page; setTab switches it to the back arrow on the
     * settings page and restores it on page 0.
     */
    private static int MAIN_ICON = R.drawable.settings;
    /**
     * Becomes true at the end of satteliteSetup; before that the satellite views are not wired, so
     * onResume skips guiUpdate and listener registration.
     */
    private boolean GuiReady = false;
    /**
     * Time to fix in milliseconds as last reported by the service; setStatusBars shows it in whole
     * seconds when positive, so 12500 shows as 12, and shows "--" otherwise.
     */
    private long fixLogMs = 0;
    /**
     * Held so initPrime can set its visibility; remains null on the legacy layout, where initPrime
     * skips it.
     */
    private MenuItem buyMenu = null;
    private Toolbar toolbar = null;
    private NotificationManager notificationManager = null;


    // service state
    private static boolean mRunned = false;
    /**
     * Set when an app has been launched or the user taps the blinking app icon. While true,
     * shortcut-driven startApp calls return early, onResume takes no wake lock, and setLedIcon
     * hides the icon. startService clears it.
     */
    private static boolean autostartcancel = false;


    // Buttons Settings items
    private ArrayList<AppInfo> appList;
    private MyPrefs prefs;
    private TextView thx;

    // Buttons
    private LinearLayout oldBtn;
    /**
     * The two alternative button groups on the main layout; setNewBtns shows one and hides the
     * other according to the FAB preference.
     */
    private LinearLayout newBtn;

    private AppCompatButton policy;
    private AppCompatButton buy;
    private AppCompatButton lock;
    private AppCompatButton unlock;
    private AppCompatImageButton appchoose;
    private AppCompatImageButton appbtn;
    private AppCompatImageButton applauncher;

    private FloatingActionButton fabLauncher;
    private FloatingActionButton fabAppBtn;

    // Led
    private Animation blinkIconAnim = null;
    /**
     * The satellite-page widgets below stay null until satteliteSetup runs, which is why
     * updateLed, setLedIcon's callers and the clear methods check them.
     */
    private ImageView led;
    private ImageView ledicon;
    private TextView inf_sat;
    private TextView inf_loc;


    private FloatingActionButton fabServ = null;

    /**
     * One GSat per inflated row; row i always displays entry i of the most recent satellite list.
     * Stays null until the satellite page is set up.
     */
    private List<GSat> gsat = null;

    // Activities
    public static ArrayList<Activity> activities = new ArrayList<>();
    /**
     * Latest created instance; the static fragments and getPageTitle reach the activity through
     * it. Assigned in onCreate before fragmentsSetup, so fragments created by the pager can
     * already see it.
     */
    private static MainActivity mMain = null;

    /**
     * Besides storing ALOCK, enables or disables the watch switch; that switch lives in the
     * settings page but is reached through the activity's view tree because the pager's pages are
     * part of it.
     */
    final private CompoundButton.OnCheckedChangeListener onAlock = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set(MyPrefs.ALOCK, isChecked);
            prefs.commit();
            SwitchCompat onw = findViewById(R.id.dcwatch);
            onw.setEnabled(isChecked);
        }
    };

    final private CompoundButton.OnCheckedChangeListener onDcWatch = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set(MyPrefs.DCWATCH, isChecked);
            prefs.commit();

        }
    };


    /**
     * After storing DISP_LOCK, sends UPDATE_WK so a running service picks up the changed
     * display-lock setting without restarting; onDispOff below does the same for DISP_OFF with
     * UPDATE_SCR.
     */
    final private CompoundButton.OnCheckedChangeListener onDispLock = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set(MyPrefs.DISP_LOCK, isChecked);
            prefs.commit();
            LockGpsService.sendCommand(MainActivity.this, Commands.UPDATE_WK);
        }
    };

    final private CompoundButton.OnCheckedChangeListener onDispOff = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set(MyPrefs.DISP_OFF, isChecked);
            prefs.commit();
            LockGpsService.sendCommand(MainActivity.this, Commands.UPDATE_SCR);
        }
    };

    /**
     * updateLed runs afterwards because setLedIcon reads APPSTART to decide whether an app icon
     * should be shown while the service waits for a fix.
     */
    final private CompoundButton.OnCheckedChangeListener onApp = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set(MyPrefs.APPSTART, isChecked);
            prefs.commit();
            updateLed();
        }
    };

    final private CompoundButton.OnCheckedChangeListener onRestart = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set(MyPrefs.RESTART, isChecked);
            prefs.commit();
        }
    };

    final private CompoundButton.OnCheckedChangeListener onMiles = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set(MyPrefs.MILES, isChecked);
            prefs.commit();
        }
    };

    /**
     * The switch is the inverse of the stored flag: checked means old-style buttons, so FAB is
     * stored as !isChecked and setNewBtns gets the same value.
     */
    final private CompoundButton.OnCheckedChangeListener onOld = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set(MyPrefs.FAB, !isChecked);
            prefs.commit();
            setNewBtns(!isChecked);
        }
    };

    final private CompoundButton.OnCheckedChangeListener onForceClose = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set(MyPrefs.FORCECLOSE, isChecked);
            prefs.commit();
        }
    };
    /**
     * Turning the option on also plays a sample through Alarm so the user notices the effect;
     * turning it off just stores the flag. onSound works the same way for sound.
     */
    final private CompoundButton.OnCheckedChangeListener onVibrate = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set(MyPrefs.VIBRATE, isChecked);
            prefs.commit();
            if (isChecked) Alarm.Vibro(MainActivity.this);
        }
    };
    final private CompoundButton.OnCheckedChangeListener onSound = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set(MyPrefs.SOUND, isChecked);
            prefs.commit();
            if (isChecked) Alarm.Sound(MainActivity.this);
        }
    };

    // Handler
    private Handler handler = new Handler();

    // WakeUp
    private PowerManager.WakeLock wakeLock = null;

    // location
    private double latc = 0;
    /**
     * Last coordinates received from either setLocation variant; copyGPS copies them. They start
     * at 0 and are not reset when the service stops.
     */
    private double longc = 0;
    /**
     * True only when onCreate found no completed first-run marker. It blocks onResume's regular
     * auto-start branch, while initPrime, called at the end of every onResume, starts the service
     * directly while it is true.
     */
    private boolean first_run = false;

    // Status broadcasts from the service
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(LOCK_STATE)
                    && intent.getExtras() != null) {
                String command = intent.getExtras().getString(COMMAND);
                if (command == null) return;
                switch (command) {
                    case SET_LOCATION:
                        double lng = intent.getExtras().getDouble(LON);
                        double lat = intent.getExtras().getDouble(LAT);
                        String txt = intent.getExtras().getString(LOC_TEXT);
                        setLocation(txt, lat, lng);
                        break;
                    case ON_UPDATE:
                        update();
                        break;
                    case SET_FIX:
                        // The fix time is stored before fix() runs, so a later setStatusBars call
                        // shows the new value.
                        fixLogMs = intent.getExtras().getLong(FIX_MS);
                        fix();
                        break;
                    case SET_STATUS:
                        // The satellite list arrives as text in SATS_TEXT and is parsed back into
                        // Sat objects by TextUtils before being drawn.
                        List<Sat> sats = TextUtils.getSatsFromString(intent.getExtras().getString(SATS_TEXT));
                        setStatusBars(sats);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    // ==============
    /// used for update activity
    public static void setStopApp() {
        // Resets the three static flags, so the next onResume of any instance behaves as on a
        // fresh start and may auto-start the service again.
        Utils.Log("setStopApp()");
        mRunned = false;
        autostartcancel = false;
        appStarted = false;
    }

    // ==============

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request is handled. The permission is re-checked instead of reading
        // grantResults; when granted the service starts right away, otherwise a long toast reports
        // the failure.
        if (requestCode == LOCATION_REQUEST) {
            if (canAccessLocation()) {
                startService();
            } else
                Toast.makeText(this, getString(R.string.accgpserr), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request code tying requestPermissions in showLocationDialog to the result handled in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_REQUEST = 113;

    private boolean canAccessLocation() {
        // Only ACCESS_FINE_LOCATION is checked; coarse location alone counts as not allowed.
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private void showLocationDialog() {
        // Non-cancelable explanation shown before asking for location permission. The exit button
        // only closes it, leaving the service stopped; accept asks the system, and the answer
        // comes back through onRequestPermissionsResult.
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        alert.setTitle(R.string.bgloc_title);
        alert.setMessage(R.string.bgloc_text);
        alert.setIcon(R.drawable.location);
        alert.setCancelable(false);
        alert.setNegativeButton(R.string.bgloc_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alert.setPositiveButton(R.string.bgloc_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
            }
        });
        alert.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Utils.Log("onNewIntent");
        // setIntent must come first: updateShortcut reads getIntent(), and without the swap it
        // would read the intent that first created the activity.
        setIntent(intent);
        updateShortcut();
        super.onNewIntent(intent);
    }


    private void updateShortcut() {
        // Only the shortcut action enables shortcut mode; any other intent clears shortcutappstart
        // and shortcutapp, while the close, display-lock and AGPS flags keep their previous
        // values.
        if (getIntent().getAction() != null && "ShurtcutAppRunAction".equals(getIntent().getAction())) {
            shortcutappstart = true;
            shortcutapp = getIntent().getStringExtra("ShortcutAppClass");
            shortcutappclose = getIntent().getBooleanExtra("ShortcutAppForceQuit", false);
            shortcutappdisplock = getIntent().getBooleanExtra("ShortcutAppDisplayOn", false);
            shortcutappagps = getIntent().getBooleanExtra("ShortcutAppAGPSRestart", false);
        } else {
            shortcutappstart = false;
            shortcutapp = Apps.NONE_APP;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the instance is registered in activities and mMain, and prefs is
        // created, before anything that can reach fragments, getApp or the shortcut flags.
        super.onCreate(savedInstanceState);
        Utils.Log("onCreate()");
        activities.add(this);
        mMain = MainActivity.this;
        prefs = new MyPrefs(this);
        updateShortcut();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // On the regular layout the toolbar carries navigation and menu; the legacy Samsung layout
        // has its own logo and settings views and uses the system options menu instead.
        if (!isLegacyDevice()) {
            emtbar = false;
            setContentView(R.layout.activity_main);
            toolbar = findViewById(R.id.toolbar);
            Window window = MainActivity.this.getWindow();
            // From API 21 the status bar is coloured directly; on API 19 it is made translucent
            // and the fakebar view is shown to fill the space it leaves.
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.green_dark));
                setTaskDescription(new ActivityManager.TaskDescription(null, null, getResources().getColor(R.color.green_dark)));
            } else if (Build.VERSION.SDK_INT == 19) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                LinearLayout fake = findViewById(R.id.fakebar);
                fake.setVisibility(View.VISIBLE);
            }

            toolbar.setNavigationIcon(MAIN_ICON);  // set settings
            // The navigation icon toggles pages: on the settings page it goes back to satellites,
            // on the satellite page it opens settings.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTab > 0) openSattelites();
                    else openSettings();
                }
            });
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.addshortcut) {
                        addShortcutDesktop();
                    } else if (menuItem.getItemId() == R.id.copy_coords) {
                        copyGPS();
                    } else if (menuItem.getItemId() == R.id.agpsrestm) {
                        aGpsRestart();
                    } else if (menuItem.getItemId() == R.id.settings) {
                        openSettings();
                    } else if (menuItem.getItemId() == R.id.buy) {
                        buyLicense();
                    } else if (menuItem.getItemId() == R.id.pp) {
                        showPrivatePolicy(false);
                    } else if (menuItem.getItemId() == R.id.help) {
                        showHelp(false, true, false);
                    } else if (menuItem.getItemId() == R.id.quit) {
                        // Quitting stops a running service first and then finishes every
                        // MainActivity, which also resets the static flags through setStopApp.
                        if (LockGpsService.isStarted(MainActivity.this)) stopService();
                        finishAll();
                    } else if (menuItem.getItemId() == android.R.id.home) {
                        if (currentTab > 0) openSattelites();
                    }
                    return true;
                }
            });
            toolbar.setContentInsetStartWithNavigation(0);
            toolbar.inflateMenu(R.menu.main);
            toolbar.setLogo(null);
            toolbar.setTitle(R.string.app_name);

            Menu menu = toolbar.getMenu();
            // Fetched by position, so the item found depends on the order in R.menu.main; see
            // MENU_BUY_INX.
            buyMenu = menu.getItem(MENU_BUY_INX);

        } else {   // Samsung legacy
            emtbar = true;
            setContentView(R.layout.activity_main_sams);
            // The legacy logo view mirrors the toolbar navigation icon: it toggles between the two
            // pages.
            findViewById(R.id.samslogo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentTab > 0) openSattelites();
                    else openSettings();
                }
            });
            findViewById(R.id.ssettings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the system options menu, which onCreateOptionsMenu fills from
                    // main_legacy only on legacy devices.
                    openOptionsMenu();
                }
            });

        }
        // Any FIRSTINIT value other than 1, the one setDefaults() stores, counts as a first run.
        if (prefs.get(MyPrefs.FIRSTINIT, 0) != 1) {
            //first run
            first_run = true;
            // On a first run, defaults are written and the launcher icon is set as not hidden;
            // first_run then changes how onResume and initPrime start the service.
            setDefaults();
            Utils.setHideLauncherIcon(this, false);
        }

        // Buttons on the activity layout are wired before the pager is set up; the fragment pages
        // are wired later by the fragments themselves.
        ButtonSetup();
        fragmentsSetup();
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A disabled GPS provider only produces a short toast here; starting the service is not
        // blocked at this point.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, getString(R.string.nogps), Toast.LENGTH_SHORT).show();
        }
    }

    // Life story

    @Override
    protected void onResume() {
        // Three cases start things after START_DELAY. If the service is stopped and the app was
        // not yet running this session (not on a first run), or a shortcut asks for it, the
        // service starts. If it runs but a shortcut wants different display-lock or AGPS settings,
        // it is stopped and restarted. If it runs with a fix and the shortcut's app differs from
        // the service's app, or autostart was not cancelled, the shortcut app is launched.
        super.onResume();
        Toast.setView(findViewById(android.R.id.content));
        if ((!mRunned && !LockGpsService.isStarted(this) && !first_run || ((!LockGpsService.isStarted(this)) && shortcutappstart))) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    startService();
                }
            }, START_DELAY); // wait 1 sec to prevent false start
        } else if (LockGpsService.isStarted(this) && shortcutappstart) {
            if (LockGpsService.getDisplayLock() != shortcutappdisplock || LockGpsService.getAgpsRestart() != shortcutappagps) {
                stopService();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        startService();
                    }
                }, START_DELAY); // wait 1 sec
            } else if ((LockGpsService.isFix() && !LockGpsService.getApp().equals(shortcutapp) && shortcutappstart) || (LockGpsService.isFix() && !autostartcancel && shortcutappstart)) {
                // if running and shortcutapp started
                autostartcancel = false;
                handler.postDelayed(new Runnable() {
                    public void run() {
                        startApp(mMain, true);
                    }
                }, START_DELAY); // wait 1 sec
            }
        }

        // Set after the checks above, so the stopped-service branch fires once per session until
        // mRunned is cleared again.
        mRunned = true;
        // Listener registration pairs with the unregister in onPause; before the satellite page
        // exists, satteliteSetup registers instead.
        if(GuiReady) {
            guiUpdate();
            LockGpsService.registerStateListener(this);
        }
        // A cancelled autostart means no app is waiting for a fix, so the screen is not held on.
        if (!autostartcancel) mWakeLock();
        fixNoty();
        initPrime();
    }

    @Override
    protected void onPause() {
        // Pausing stops service callbacks, drops the wake lock and clears the notification if the
        // service is not running; fixNoty runs again in onDestroy for the same reason.
        Toast.setView(null);
        LockGpsService.unregisterStateListener(this);
        mWakeUnlock();
        fixNoty();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Toast.setView(null);
        mWakeUnlock();
        fixNoty();
        // Removing the instance keeps finishAll from finishing an activity that is already
        // destroyed.
        activities.remove(this);
        super.onDestroy();
    }

    public static void finishAll() {
        // Flags are reset before finishing, so a later launch in the same process starts from a
        // clean state.
        setStopApp();
        for (Activity current : activities) {
            current.finish();
        }
    }

    /**
     * The service's notification is cleared only when the service is not running, so a running
     * service keeps it.
     */
    private void fixNoty() {
        if (!LockGpsService.isStarted(this))
            notificationManager.cancel(LockGpsService.NOTY_ID);
    }


    private void showHelp(boolean firstStart, final boolean rate, boolean startService) {
        // The dialog title is the app name plus the package versionName; if the package lookup
        // fails, the title is just the name. The positive button closes the dialog and starts the
        // service only when startService is true; the rate button appears only when rate is
        // requested and Prime.isPrime() holds.
        StringBuilder sbHelp = new StringBuilder();
        sbHelp.append(getString(R.string.app_name));
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            sbHelp.append(" ").append(info.versionName).append("\n\n");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String wot;
        wot = getString(R.string.wot);

        String txt;
        if (Prime.isPrime()) txt = getString(R.string.thx) + "\n\n" + wot;
        else txt = getString(R.string.noads) + "\n\n" + wot;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (startService)
                            startService();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (rate && Prime.isPrime())
                            rateUs();
                        else if (!Prime.isPrime())
                            buyLicense();
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        openSettings();
                        break;
                }
            }
        };
        AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
        adb.setTitle(sbHelp.toString());
        adb.setMessage(txt);
        adb.setPositiveButton(getString(R.string.close), listener);
        if (rate && Prime.isPrime())
            adb.setNegativeButton(getString(R.string.rateus), listener);
        else if (!Prime.isPrime())
            ;
        if (!isFinishing()) {
            // The dialog is shown only while the activity is not finishing; its message text is
            // then set to 14sp if the message view is found.
            final AlertDialog alert = adb.show();
            TextView textView = alert.findViewById(android.R.id.message);
            if (textView != null)
                textView.setTextSize(14);
        }
    }


    // ===============
    // Settings
    private void setDefaults() {
        // The first found app becomes the default only when no app is stored and FIRSTINIT has
        // never been set. SOUND and VIBRATE default to on only when they were never set, so
        // earlier choices survive. Writing FIRSTINIT = 1 marks the run done.
        AppInfo frsApp = Apps.getFrstApp(this);
        if (frsApp != null && prefs.get(MyPrefs.APPSTARTCLASS, Apps.NONE_APP).equals(Apps.NONE_APP)
                && !prefs.check(MyPrefs.FIRSTINIT)) {
            // default to 1 app
            prefs.set(MyPrefs.APPSTARTCLASS, frsApp.Class);
            prefs.set(MyPrefs.APPSTARTNAME, frsApp.Name);
        }

        if(!prefs.check(MyPrefs.SOUND))
            prefs.set(MyPrefs.SOUND, true);

        if(!prefs.check(MyPrefs.VIBRATE))
            prefs.set(MyPrefs.VIBRATE, true);

        prefs.set(MyPrefs.FIRSTINIT, 1);

        prefs.commit();
    }

    public String getApp() {
        // A shortcut app other than NONE_APP wins; otherwise the stored APPSTARTCLASS is used,
        // defaulting to NONE_APP when nothing is stored.
        return ((shortcutapp != null && !shortcutapp.equals(Apps.NONE_APP)) ? shortcutapp // if shortcut started than don't start defaultapp
                : prefs.get(MyPrefs.APPSTARTCLASS, Apps.NONE_APP));
    }


    public synchronized void startService() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (canAccessLocation()) {
                autostartcancel = false;
                mWakeLock();
                LockGpsService.startService(this,
                        shortcutappstart, shortcutappdisplock, shortcutappagps, getApp());
            } else {
                showLocationDialog();
            }
        } else {
            autostartcancel = false;
            mWakeLock();
            LockGpsService.startService(this,
                    shortcutappstart, shortcutappdisplock, shortcutappagps, getApp());
        }
    }

    public synchronized void stopService() {
        // Stopping also releases the wake lock and clears appStarted, so the next fix after a
        // restart may launch the app again.
        LockGpsService.stopService(this);
        mWakeUnlock();
        appStarted = false;
    }

    /**
     * The screen-dim wake lock is taken only when auto-starting an app, from the setting or a
     * shortcut. It times out after prefs.getTimeOut() ms even if it is never released. A lock
     * still held from an earlier call is released first.
     */
    private void mWakeLock() {
        if (prefs.getBool(MyPrefs.APPSTART) || shortcutappstart) {
            mWakeUnlock();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm == null) return;
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, MyPrefs.WU_TAG);
            if (wakeLock != null) wakeLock.acquire(prefs.getTimeOut());
        }
    }

    private void mWakeUnlock() {
        // Safe to call repeatedly: after a release the field is null and later calls do nothing.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public static boolean isLegacyDevice() {
        // Matches the manufacturer case-insensitively and the release by prefix, so "4.2.2" itself
        // and any string starting with it count, but "4.2" does not.
        boolean isSamsung = "samsung".equalsIgnoreCase(Build.MANUFACTURER);
        boolean isJellyBean422 = android.os.Build.VERSION.RELEASE.startsWith("4.2.2");
        return isSamsung && isJellyBean422; // Samsung 4.2.2
    }
// ===

// Gui


    private void fragmentsSetup() {
        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Swipes go through setTab like the toolbar actions do, so currentTab, title and
        // navigation icon follow the visible page.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                setTab(position);

            }

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }


    private boolean copyText(String text) {
        // Uses the older text ClipboardManager to place plain text; any exception, including a
        // failed service lookup or cast, makes it return false so no confirmation is shown.
        boolean b = true;
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    private void Message(String txt) {
        // Confirmation toast showing the copied text in quotes followed by the shared string.
        Toast.makeText(this, "\"" + txt + "\" -- " + getString(R.string.shared), Toast.LENGTH_SHORT).show();
    }


    // ShurtCut
    @SuppressWarnings("deprecation")

    private void addShortcutDesktop() {
        // ShortcutApp handles shortcut creation; the action string tells it the request came from
        // settings. Nothing happens when Utils.isAlive() is false.
        if (!Utils.isAlive()) {
            return;
        }
        Intent shortcutIntent = new Intent(this, ShortcutApp.class);    //This actually calls ShortcutApp class.
        shortcutIntent.setAction("CreateShurtcutFromSettingsAction"); //Add the action id to your intent to differentiate it in the Shortcutapp.
        startActivity(shortcutIntent);
    }

    public void startApp(final Context ctx, final boolean fromShortcut) {
        if (!Utils.isAlive()) {
            return;
        }
        // A cancelled autostart blocks only shortcut-driven launches; buttons call with
        // fromShortcut false and still launch.
        if (autostartcancel && fromShortcut) {
            return;    // Start app canceled
        }

        Utils.Log(this, "Start App");
        MyPrefs prefs = new MyPrefs(ctx);
        // The shortcut app is used only when shortcut mode is on and the call comes from the
        // shortcut path; otherwise the stored app. The stored value is a package name, given to
        // getLaunchIntentForPackage.
        String shrtctclass = ((shortcutappstart && fromShortcut) ? shortcutapp : prefs.get(MyPrefs.APPSTARTCLASS, Apps.NONE_APP));
        if (shrtctclass != null && !shrtctclass.equals(Apps.NONE_APP)) {
            try {
                Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(shrtctclass);
                ctx.startActivity(intent);
                // On a successful launch both flags are set, so fix() and later resumes do not
                // launch again; any exception during lookup or launch only shows the noapp toast
                // and leaves the flags alone.
                appStarted = true;
                autostartcancel = true;
                afterAppStart(ctx, fromShortcut);
            } catch (Exception e) {
                Toast.makeText(ctx, ctx.getText(R.string.noapp), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void afterAppStart(final Context ctx) {
        // Used for launches from the favourites dialog, which count as non-shortcut launches.
        afterAppStart(ctx, false);
    }

    private void afterAppStart(final Context ctx, boolean fromShortcut) {
        // The service is force-stopped after WAIT_BEFORE_UNLOCK in two cases: the FORCECLOSE
        // setting outside shortcut mode, or a shortcut launch whose shortcut asked to quit. The
        // shortcut mode then ends with that delayed stop.
        if ((prefs.get(MyPrefs.FORCECLOSE, false) && !shortcutappstart)
                ||
                (shortcutappstart && shortcutappclose && fromShortcut)
        ) {
            //Force close Location application
            handler.postDelayed(new Runnable() {
                public void run() {
                    LockGpsService.stopService(ctx);
                    shortcutappstart = false;
                }
            }, WAIT_BEFORE_UNLOCK);
        }
        // The wake lock is released after the same delay whatever happened above, so the screen
        // stays on briefly while the launched app appears.
        handler.postDelayed(new Runnable() {
            public void run() {
                mWakeUnlock();
            }
        }, WAIT_BEFORE_UNLOCK);
    }






    // Apps
    public void chooseApp(boolean all) {
        // With all false a short list is scanned first; if it has two entries or fewer, the method
        // calls itself with all true, which shows a wait dialog and always presents the full list.
        // Example: a short scan of 2 entries leads to a full scan; 3 entries show the short list.
        if (isFinishing())
            return;
        final Apps apps = new Apps(this);
        if (all) {
            wait = new ProgressDialog(this);
            wait.setCancelable(false);
            wait.setIndeterminate(true);
            wait.setMessage(getString(R.string.wait));
            if (!isFinishing())
                wait.show();
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                appList = apps.Scan(all);
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                try {
                    // The wait dialog may belong to a window that is already gone; the
                    // IllegalArgumentException from cancelling it is printed and the list is still
                    // shown.
                    if (wait != null && wait.isShowing())
                        wait.cancel();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                if (all || appList.size() > 2)
                    showListApp(all);
                else
                    chooseApp(true);
            }

        }.execute();
    }

    public void showFavApp() {
        // Scans the favourite apps on a background thread and then opens the picker; appList is
        // replaced by this scan.
        final Apps apps = new Apps(this);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                appList = apps.ScanFav(false);
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                showFavAppDialog();
            }

        }.execute();
    }


    private void showFavAppDialog() {
        if (!Utils.isAlive()) {
            return;
        }
        if (isFinishing())
            return;

        // An empty list shows the noapp toast instead of a dialog. A picked entry is launched via
        // its package name; unlike startApp this neither sets appStarted nor touches
        // autostartcancel.
        if (appList.size() > 0) {
            final MainActivity ctx = this;
            AppsListAdapter adapter = new AppsListAdapter(this, appList);
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setAdapter(adapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int position) {
                    String shrtctclass = appList.get(position).Class;
                    try {
                        Intent intent = getPackageManager().getLaunchIntentForPackage(shrtctclass);
                        startActivity(intent);
                        afterAppStart(ctx);
                    } catch (Exception e) {
                        Toast.makeText(ctx, ctx.getText(R.string.noapp), Toast.LENGTH_SHORT).show();
                    }
                }

            });
            AlertDialog alert = adb.create();
            if (!isFinishing())
                alert.show();
        } else
            Toast.makeText(this, getString(R.string.noapp), Toast.LENGTH_SHORT).show();
    }

    private void showListApp(boolean all) {
        if (isFinishing())
            return;
        AppsListAdapter adapter = new AppsListAdapter(this, appList);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(R.string.appstartname);
        adb.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int position) {
                // The MORE_APP entry opens the full list; any other entry becomes the stored
                // autostart app, and both app-button areas are refreshed to its icon.
                if (appList.get(position).Class.equals(Apps.MORE_APP)) chooseApp(true);
                else {
                    prefs.set(MyPrefs.APPSTARTNAME, appList.get(position).Name);
                    prefs.set(MyPrefs.APPSTARTCLASS, appList.get(position).Class);
                    prefs.commit();
                    appButtonAppUpdate();
                    appButtonSetUpdate();
                }
            }

        });
        AlertDialog alert = adb.create();
        if (!isFinishing())
            alert.show();
    }

    private synchronized void appButtonAppUpdate() {
        // App and launcher buttons show only while the service runs and has a fix. The app button
        // also needs the stored package to resolve through Apps.getApp; otherwise it is hidden
        // while the launcher stays. Old-style and floating variants are updated together, skipping
        // any that are null.
        String appClas = prefs.get(MyPrefs.APPSTARTCLASS, Apps.NONE_APP);
        if (LockGpsService.isFix() && LockGpsService.isStarted(this)) {
            AppInfo app = null;
            if (!appClas.equals(Apps.NONE_APP)) {
                app = Apps.getApp(this, appClas);
            }

            if (app != null) {
                if (appbtn != null) {
                    appbtn.setImageDrawable(app.Icon);
                    appbtn.setVisibility(View.VISIBLE);
                }
                if (fabAppBtn != null) {
                    fabAppBtn.setImageDrawable(app.Icon);
                    fabAppBtn.setVisibility(View.VISIBLE);
                }

            } else {
                if (appbtn != null) appbtn.setVisibility(View.GONE);
                if (fabAppBtn != null) fabAppBtn.setVisibility(View.GONE);

            }
            if (applauncher != null) applauncher.setVisibility(View.VISIBLE);
            if (fabLauncher != null) fabLauncher.setVisibility(View.VISIBLE);
        } else {
            if (appbtn != null) appbtn.setVisibility(View.GONE);
            if (fabAppBtn != null) fabAppBtn.setVisibility(View.GONE);

            if (applauncher != null) applauncher.setVisibility(View.GONE);
            if (fabLauncher != null) fabLauncher.setVisibility(View.GONE);
        }
    }

    private void appButtonSetUpdate() {
        // Looks up the frame from the activity's view tree; the View overload does the same within
        // a given page view, and both end in the LinearLayout version.
        LinearLayout frameBtn = findViewById(R.id.asview);
        appButtonSetUpdate(frameBtn);
    }

    private void appButtonSetUpdate(View v) {
        if (v == null) return;
        LinearLayout frameBtn = v.findViewById(R.id.asview);
        appButtonSetUpdate(frameBtn);
    }

    private void appButtonSetUpdate(LinearLayout frameBtn) {
        // NONE_APP shows the default icon and hides the frame; a resolvable app with an icon shows
        // it. An app that does not resolve, or has no icon, leaves both as they were.
        if (appchoose == null || frameBtn == null) return;
        String appClas = prefs.get(MyPrefs.APPSTARTCLASS, Apps.NONE_APP);
        if (appClas.equals(Apps.NONE_APP)) {
            appchoose.setImageResource(R.mipmap.app);
            frameBtn.setVisibility(View.GONE);
        } else {
            AppInfo app = Apps.getApp(this, appClas);
            if (app != null && app.Icon != null) {
                appchoose.setImageDrawable(app.Icon);
                frameBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs from the settings fragment's onCreateView. Each switch gets its stored value before its
     * listener is attached, so the initial setChecked does not write back to prefs or send service
     * commands.
     */
    private void SettingsSetup(final View v) {
        policy = v.findViewById(R.id.policy);
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivatePolicy(false);
            }
        });

        thx = v.findViewById(R.id.thx);
        thx.setVisibility(Prime.isPrime() ? View.VISIBLE : View.GONE);

        thx.setLinksClickable(true);
        thx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        AppCompatButton addsh = v.findViewById(R.id.addshortcutbtn);
        addsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addShortcutDesktop();
            }
        });

        AppCompatButton agpsR = v.findViewById(R.id.agpsup);
        agpsR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aGpsRestart();
            }
        });

        appchoose = v.findViewById(R.id.appchoose);
        appchoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseApp(false);
            }
        });

        View apptxt = v.findViewById(R.id.appchoosetxt);
        apptxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseApp(false);
            }
        });

        View quit = v.findViewById(R.id.quit_btn);
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the menu quit, this stops a running service and finishes only this
                // activity; clearing mRunned lets the next onResume auto-start again.
                if (LockGpsService.isStarted(MainActivity.this))
                    stopService();

                mRunned = false;
                finish();
            }
        });

        View rate = v.findViewById(R.id.rateus_btn);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateUs();
            }
        });

        View help = v.findViewById(R.id.help_btn);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp(false, true, false);
            }
        });

        SwitchCompat swc = v.findViewById(R.id.alock);
        swc.setChecked(prefs.getBool(MyPrefs.ALOCK));
        swc.setOnCheckedChangeListener(onAlock);

        SwitchCompat swd = v.findViewById(R.id.dcwatch);
        swd.setChecked(prefs.getBool(MyPrefs.DCWATCH));
        swd.setOnCheckedChangeListener(onDcWatch);
        // The watch switch is usable only while the "alock" switch is on, and onAlock keeps this in
        // sync. From Android O it is hidden entirely.
        swd.setEnabled(swc.isChecked());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            swd.setVisibility(View.GONE);
        }

        SwitchCompat swre = v.findViewById(R.id.restart);
        swre.setChecked(prefs.getBool(MyPrefs.RESTART));
        swre.setOnCheckedChangeListener(onRestart);

        SwitchCompat swapp = v.findViewById(R.id.appstart);
        swapp.setChecked(prefs.getBool(MyPrefs.APPSTART));
        swapp.setOnCheckedChangeListener(onApp);

        SwitchCompat swinfm = v.findViewById(R.id.infm);
        swinfm.setChecked(prefs.getBool(MyPrefs.MILES));
        swinfm.setOnCheckedChangeListener(onMiles);

        SwitchCompat swold = v.findViewById(R.id.old_btn_sw);
        // The FAB preference defaults to true, so on a fresh install this switch starts unchecked
        // and the floating buttons are shown.
        swold.setChecked(!prefs.get(MyPrefs.FAB, true));
        swold.setOnCheckedChangeListener(onOld);

        SwitchCompat swdl = v.findViewById(R.id.disp_lock);
        swdl.setChecked(prefs.getBool(MyPrefs.DISP_LOCK));
        swdl.setOnCheckedChangeListener(onDispLock);


        SwitchCompat swdo = v.findViewById(R.id.disp_off);
        swdo.setChecked(prefs.getBool(MyPrefs.DISP_OFF));
        swdo.setOnCheckedChangeListener(onDispOff);

        SwitchCompat swfc = v.findViewById(R.id.forceclose);
        swfc.setChecked(prefs.getBool(MyPrefs.FORCECLOSE));
        swfc.setOnCheckedChangeListener(onForceClose);

        SwitchCompat swvi = v.findViewById(R.id.vibro);
        swvi.setChecked(prefs.getBool(MyPrefs.VIBRATE));
        swvi.setOnCheckedChangeListener(onVibrate);


        SwitchCompat swsn = v.findViewById(R.id.sound);
        swsn.setChecked(prefs.getBool(MyPrefs.SOUND));
        swsn.setOnCheckedChangeListener(onSound);


        appButtonSetUpdate(v);
    }

    private void aGpsRestart() {
        // A running service is stopped first. If GPS is disabled and the service had been running,
        // the method returns after a toast and the service stays stopped. Otherwise AGPS data is
        // refreshed, even with GPS off when nothing was running, and a previously running service
        // restarts after START_DELAY.
        boolean run = LockGpsService.isStarted(this);
        if (run) stopService();
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && run) {
            Toast.makeText(this, getString(R.string.nogps), Toast.LENGTH_SHORT).show();
            return;
        }
        LockGpsService.agpsUpdate(this);
        if (run)
            handler.postDelayed(
                    new Runnable() {
                        public void run() {
                            startService();
                        }
                    },
                    START_DELAY); // wait
    }


    private void setNewBtns(boolean isNew) {
        // Does nothing before ButtonSetup has found both groups; isNew true shows the new group
        // and hides the old one.
        if (oldBtn == null || newBtn == null) {
            return;
        }
        if (isNew) {
            oldBtn.setVisibility(View.GONE);
            newBtn.setVisibility(View.VISIBLE);
        } else {
            newBtn.setVisibility(View.GONE);
            oldBtn.setVisibility(View.VISIBLE);
        }
    }

    private void ButtonSetup() {
        oldBtn = findViewById(R.id.old_btn);
        newBtn = findViewById(R.id.new_btn);

        fabServ = findViewById(R.id.fab_service);
        // Tap toggles the service; long press runs the AGPS restart, which also restarts a running
        // service.
        fabServ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LockGpsService.isStarted(MainActivity.this))
                    stopService();
                else
                    startService();
            }
        });
        fabServ.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                aGpsRestart();
                return true;
            }
        });

        fabAppBtn = findViewById(R.id.fab_appbtn);
        fabAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startApp(MainActivity.this, false);
            }
        });

        fabLauncher = findViewById(R.id.fab_applauncher);
        fabLauncher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavApp();
            }
        });


        lock = findViewById(R.id.lock);
        unlock = findViewById(R.id.unlock);

        appbtn = findViewById(R.id.appbtn);
        appbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startApp(MainActivity.this, false);
            }
        });
        applauncher = findViewById(R.id.applauncher);
        applauncher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavApp();
            }
        });

        lock.setOnClickListener(new View.OnClickListener() {
            // Lock refuses to start with GPS disabled. When the service is stopped it first
            // switches to the satellite page, if needed, so the progress can be watched.
            @Override
            public void onClick(View v) {
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(MainActivity.this, getString(R.string.nogps), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!LockGpsService.isStarted(MainActivity.this)) {
                    if (currentTab > 0)
                        openSattelites();  // if not 1st tab
                    startService();
                }
            }
        });
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LockGpsService.isStarted(MainActivity.this))
                    stopService();
            }
        });


        // Initial button layout and app-button visibility are applied once here; later changes
        // come from onOld and the update methods.
        setNewBtns(prefs.get(MyPrefs.FAB, true));
        appButtonAppUpdate();
    }


    // Satellites
    private void satteliteSetup(View view) {
        // Wires the satellite page each time the fragment creates its view, replacing earlier
        // references. It inflates SATS rows, clears them, marks GuiReady and registers for service
        // callbacks.
        led = view.findViewById(R.id.led);
        led.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LockGpsService.isStarted(MainActivity.this)) stopService();
                else startService();
            }
        });

        inf_sat = view.findViewById(R.id.info_sat);
        inf_loc = view.findViewById(R.id.info_loc);
        inf_sat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aGpsRestart();
            }
        });

        inf_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyGPS();
            }
        });

        ledicon = view.findViewById(R.id.ledicon);
        blinkIconAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        ledicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the blinking icon leaves shortcut mode and cancels the pending
                // autostart, then refreshes the LED, drops the wake lock and confirms with a
                // toast.
                shortcutappstart = false;
                autostartcancel = true;  //cancel start application
                updateLed();
                mWakeUnlock();
                Toast.makeText(MainActivity.this, getString(R.string.startappcancel), Toast.LENGTH_SHORT).show();
            }
        });
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout gfl = view.findViewById(R.id.graphs);
        gsat = new ArrayList<>();
        for (int i = 0; i < SATS; i++) {
            LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.satellite, null);
            LinearLayout sat = ll.findViewById(R.id.sat);
            TextView txt = ll.findViewById(R.id.sattext);
            ProgressBar bar = ll.findViewById(R.id.satpwr);
            TextView pr = ll.findViewById(R.id.pwrtext);
            ProgressBar fbar = ll.findViewById(R.id.fixpwr);
            LinearLayout txtbg = ll.findViewById(R.id.settextbg);

            gsat.add(GSat.getGSat(sat, txt, bar, pr, fbar, txtbg));
            gfl.addView(ll);
        }

        clearScreen();
        GuiReady = true;
        LockGpsService.registerStateListener(this);
    }

    private synchronized void setLedIcon() {
        // The icon shows the shortcut app in shortcut mode, or the stored app when APPSTART is on
        // and one is set. No app, or a cancelled autostart, hides it. An app that no longer
        // resolves cancels the autostart and leaves shortcut mode with a noapp toast; a resolved
        // app without an icon gets the system default icon.
        String app = null;

        if (shortcutappstart) {
            app = shortcutapp;
        } else if (!prefs.get(MyPrefs.APPSTARTCLASS, Apps.NONE_APP).equals(Apps.NONE_APP) && prefs.get(MyPrefs.APPSTART, false)) {
            app = prefs.get(MyPrefs.APPSTARTCLASS, Apps.NONE_APP);
        }

        // This method never makes the icon visible itself; updateLed does that while the service
        // waits for a fix.
        ledicon.clearAnimation();
        if (app != null && !autostartcancel) {
            Utils.Log("Set icon for", app);
            final AppInfo app_info = Apps.getApp(this, app);
            if (app_info != null) {
                if (app_info.Icon == null) {
                    ledicon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), android.R.drawable.sym_def_app_icon, null));

                } else
                    ledicon.setImageDrawable(app_info.Icon);

            } else {       //app not found
                autostartcancel = true;
                shortcutappstart = false;
                ledicon.setImageDrawable(null);
                ledicon.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.noapp), Toast.LENGTH_SHORT).show();
            }
        } else {
            ledicon.setImageDrawable(null);
            ledicon.setVisibility(View.GONE);
        }
    }

    private void showPrivatePolicy(boolean start) {
        // Shows the bundled privacy page in a WebView inside a cancelable dialog; any exception
        // while building it is only printed.
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            WebView wv = new WebView(this);
            wv.loadUrl("file:///android_asset/privacy_policy.html");
            alert.setView(wv);
            alert.setCancelable(true);
            alert.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initPrime() {
        // The ad wrapper is always hidden. On a first run the service is started here, on every
        // resume of that instance. Buy button and menu show only when Prime.isPrime() is false,
        // the thanks text only when it is true, and the thanks toast appears once, recorded by
        // THX.
        LinearLayout adwrp = findViewById(R.id.adwrp);
        adwrp.setVisibility(View.GONE);
        if (first_run) {
            startService();
        }
        if (buy != null)
            buy.setVisibility(!Prime.isPrime() ? View.VISIBLE : View.GONE);
        if (thx != null) {
            thx.setVisibility(Prime.isPrime() ? View.VISIBLE : View.GONE);
        }
        if (buyMenu != null) buyMenu.setVisible(!Prime.isPrime());

        if (!prefs.get(MyPrefs.THX, false) && Prime.isPrime()) {
            Toast.makeText(this, getString(R.string.thx), Toast.LENGTH_LONG).show();
            prefs.set(MyPrefs.THX, true);
            prefs.commit();
        }
    }


    public void rateUs() {
        if (!Utils.isAlive()) {
            return;
        }
        // Opens the store page through the market scheme for this package.
        Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri
                .parse("market://details?id=com.pellavio.gpslockprime"));
        startActivity(goMarket);
    }

    private void RateSetup() {
    }

// Gui

    private synchronized void clearScreen() {
        // Returns early until the satellite page exists; otherwise resets the counters to 0 and
        // "--", clears accuracy, and hides and zeroes every row.
        if (inf_sat == null)
            return; // dirty hack
        inf_sat.setText(getString(R.string.in_use) + " " + 0 + "\n"
                + getString(R.string.in_view) + " " + 0 + "\n"
                + getString(R.string.fix) + " --");
        clearAccuracy();
        for(int i = 0; i < gsat.size(); i ++) {
            GSat gs = gsat.get(i);
            gs.sat.setVisibility(View.GONE);
            gs.pr.setText("");
            gs.bar.setProgress(0);
            gs.fbar.setProgress(0);
            gs.txt.setTextColor(Color.GRAY);
            gs.bar.setVisibility(View.GONE);
            gs.fbar.setVisibility(View.GONE);
            gs.txt.setText("--");
        }
    }

    private synchronized void clearAccuracy() {
        // Also returns early before the satellite page exists; puts dashes in the accuracy, speed
        // and last line.
        if (inf_loc == null) return;
        inf_loc.setText(getString(R.string.acc) + " --\n"
                        + getString(R.string.speed) + " --\n"
                        + "-- --"
        );
    }

    private void openSettings() {
        // setTab is also called directly, keeping the title in step even if the pager reports no
        // page change.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(1, true);
            setTab(1);
        }
    }

    private void openSattelites() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0, true);
            setTab(0);
        }
    }

    synchronized public void setTab(int id) {
        // Records the page and updates the title and navigation icon for the loaded layout. Both
        // title branches on the regular layout show the app name; on the legacy layout the name
        // gets the prime suffix when Prime.isPrime() holds, and failures there are only printed.
        currentTab = id;
        if (!emtbar) {
            if (id == 0) {
                //sats
                if (toolbar != null) {
                    if (Prime.isPrime())
                        toolbar.setTitle(getString(R.string.app_name));
                    else
                        toolbar.setTitle(R.string.app_name);
                    toolbar.setNavigationIcon(MAIN_ICON);
                }
            } else {
                if (toolbar != null) {
                    toolbar.setTitle(R.string.tab2);
                    toolbar.setNavigationIcon(R.drawable.back);
                }
            }

        } else {
            try {
                if (id == 0) {
                    findViewById(R.id.samslogo).setBackgroundResource(MAIN_ICON);
                    if (Prime.isPrime())
                        ((TextView) findViewById(R.id.stitle)).setText(getString(R.string.app_name) + " " + getString(R.string.prime));
                    else
                        ((TextView) findViewById(R.id.stitle)).setText(getString(R.string.app_name));
                } else {
                    findViewById(R.id.samslogo).setBackgroundResource(R.drawable.back);
                    ((TextView) findViewById(R.id.stitle)).setText(R.string.tab2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first returns from settings to satellites. With the service running the quit dialog
        // is shown; with it stopped every instance is finished and the default back handling runs.
        if (currentTab > 0)
            openSattelites();  // if not 1st tab
        else if (LockGpsService.isStarted(this)) {
            if (SHOW_CLOSE_DIALOG) showQuitDialog();
            else moveTaskToBack(true);
        } else {
            finishAll();
            super.onBackPressed();
        }
    }

    private void showQuitDialog() {
        // Declining or cancelling moves the task to the back so the service keeps running;
        // confirming stops it and finishes every instance.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(true);
        builder.setMessage(R.string.exitm);
        builder.setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        moveTaskToBack(true);
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                moveTaskToBack(true);
            }
        });
        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (LockGpsService.isStarted(MainActivity.this)) stopService();
                        finishAll();
                    }
                });
        if (!isFinishing()) builder.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu is filled only on legacy devices; elsewhere the toolbar carries the
        // menu.
        if (isLegacyDevice())
            getMenuInflater().inflate(R.menu.main_legacy, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Mirrors the toolbar menu handler for legacy devices and reports every item as handled;
        // there is no buy entry here.
        if (isLegacyDevice()) {
            if (menuItem.getItemId() == R.id.addshortcut) {
                addShortcutDesktop();
            } else if (menuItem.getItemId() == R.id.copy_coords) {
                copyGPS();
            } else if (menuItem.getItemId() == R.id.agpsrestm) {
                aGpsRestart();
            } else if (menuItem.getItemId() == R.id.settings) {
                openSettings();
            } else if (menuItem.getItemId() == R.id.help) {
                showHelp(false, true, false);
            } else if (menuItem.getItemId() == R.id.quit) {
                if (LockGpsService.isStarted(this)) stopService();
                finishAll();
            } else if (menuItem.getItemId() == android.R.id.home) {
                if (currentTab > 0) openSattelites();
            }
        }
        return true;
    }


    private void guiUpdate() {
        // Refreshes every view that depends on service state; called from onResume once GuiReady
        // and right after satellite page setup.
        Utils.Log("MainActivity", "guiUpdate()");
        appButtonAppUpdate();
        appButtonSetUpdate();
        updateLed();
        stateUpdate();
    }

    private synchronized void stateUpdate() {
        // A stopped service shows lock, a grey-tinted lock FAB and an empty satellite screen; a
        // running one shows unlock and the on tint. lock and unlock are read without checks, so
        // ButtonSetup must have run first.
        if (!LockGpsService.isStarted(this)) {
            if (fabServ != null) {
                fabServ.setImageResource(R.drawable.ic_lock);
                fabServ.setBackgroundTintList(ResourcesCompat.getColorStateList(getResources(), R.color.fab_off, null));
            }
            lock.setVisibility(View.VISIBLE);
            unlock.setVisibility(View.GONE);
            clearScreen();
        } else {
            if (fabServ != null) {
                fabServ.setImageResource(R.drawable.ic_unlock);
                fabServ.setBackgroundTintList(ResourcesCompat.getColorStateList(getResources(), R.color.fab_on, null));
            }
            unlock.setVisibility(View.VISIBLE);
            lock.setVisibility(View.GONE);
        }
    }


    @Override
    public void onUpdate() {
        update();
    }

    private void update() {
        stateUpdate();
        appButtonAppUpdate();
        updateLed();
    }

    private synchronized void setLocation(String txt, double lat, double lng) {
        // Broadcast path: the service sends coordinates together with already formatted text.
        latc = lat;
        longc = lng;
        inf_loc.setText(txt);
    }

    // Location
    @Override
    public synchronized void setLocation(Location loc) {
        // Listener path: a null location is ignored, and the text is formatted here with miles or
        // metric units according to the MILES setting.
        if (loc == null) return;
        latc = loc.getLatitude();
        longc = loc.getLongitude();
        String txt = TextUtils.getLocationText(this, loc, prefs.getBool(MyPrefs.MILES));
        inf_loc.setText(txt);
    }

    private void copyGPS() {  // copy
        // Copies only while running with a fix, as "lat, lng" using Java's double formatting, for
        // example "55.75, 37.61"; otherwise an error toast is shown.
        if (LockGpsService.isStarted(this) && LockGpsService.isFix()) {
            StringBuilder sb = new StringBuilder();
            sb.append(latc);
            sb.append(", ");
            sb.append(longc);
            if (copyText(sb.toString()))
                Message(sb.toString());
        } else {
            Toast.makeText(this, getString(R.string.copy_err), Toast.LENGTH_LONG).show();
        }
    }


    // Satellites

    @Override
    public void setStatusGps(List<Sat> sattelites) {
        setStatusBars(sattelites);
    }

    private synchronized void setStatusBars(List<Sat> sattelites) {
        // The first pass only raises MAX_SIGNAL so every bar in the second pass uses the same
        // scale. Example: powers 30 and 58 with a scale of 50 raise it to 63, and the 30 bar is
        // then drawn against 63.
        if (sattelites == null) return;

        for (int i = 0; i < gsat.size(); i++) {
            if (i < sattelites.size() && MAX_SIGNAL < sattelites.get(i).getPower()) {
                MAX_SIGNAL = sattelites.get(i).getPower() + MAX_SIGNAL_UP;
                if (MAX_SIGNAL > 100) MAX_SIGNAL = 100;
            }

        }

        int bars = 0; // in-use
        // Used satellites get the fix bar with yellow number and green power; others get the plain
        // bar, white number, and yellow power text only when power is above 0. Rows beyond the
        // list are hidden, and bars counts only the used satellites among the drawn rows.
        for (int i = 0; i < gsat.size(); i++) {
            GSat gs = gsat.get(i);
            if (i < sattelites.size()) {
                Sat sat = sattelites.get(i);
                if (sat.isFix()) {
                    bars++;
                    gs.bar.setVisibility(View.GONE);
                    gs.fbar.setVisibility(View.VISIBLE);
                    gs.fbar.setMax((int) MAX_SIGNAL);
                    gs.fbar.setProgress((int) sat.getPower());
                    gs.txt.setTextColor(Color.YELLOW);
                    gs.pr.setTextColor(Color.GREEN);
                } else {
                    gs.fbar.setVisibility(View.GONE);
                    gs.bar.setVisibility(View.VISIBLE);
                    gs.bar.setMax((int) MAX_SIGNAL);
                    gs.bar.setProgress((int) sat.getPower());
                    gs.txt.setTextColor(Color.WHITE);
                    if (sat.getPower() > 0) gs.pr.setTextColor(Color.YELLOW);
                    else gs.pr.setTextColor(Color.WHITE);
                }

                gs.txt.setText(Utils.intToStr(sat.getName()));
                // Background band by satellite number: above GLONASS (64) and below BEIDOU (100)
                // gives bar_2, BEIDOU and up gives bar_3, and everything else, 64 included, gives
                // bar_1.
                if (sat.getName() > GLONASS && sat.getName() < BEIDOU) {
                    gs.txtbg.setBackgroundColor(ContextCompat.getColor(this, R.color.bar_2));
                } else if (sat.getName() >= BEIDOU) {
                    gs.txtbg.setBackgroundColor(ContextCompat.getColor(this, R.color.bar_3));
                } else {
                    gs.txtbg.setBackgroundColor(ContextCompat.getColor(this, R.color.bar_1));
                }
                gs.pr.setText(Utils.intToStr(sat.getPower()));
                if (gs.sat.getVisibility() == View.GONE) gs.sat.setVisibility(View.VISIBLE);
            } else {
                if (gs.sat.getVisibility() == View.VISIBLE) gs.sat.setVisibility(View.GONE);
            }
        }
        // Example: 5 used of 9 reported with fixLogMs 12500 gives in-use 5, in-view 9, fix 12 sec;
        // the seconds come from integer division, so 999 ms shows as 0.
        StringBuilder text1 = new StringBuilder();
        text1.append(getString(R.string.in_use)).append(" ").append(Integer.toString(bars)).append("\n");
        text1.append(getString(R.string.in_view)).append(" ").append(Integer.toString(sattelites.size())).append("\n");
        if (fixLogMs > 0)
            text1.append(getString(R.string.fix)).append(" ").append(Long.toString(fixLogMs / 1000)).append(" ").append(getString(R.string.sec));
        else
            text1.append(getString(R.string.fix)).append(" --");

        inf_sat.setText(text1.toString());
        if (bars < FINESAT) clearAccuracy();
    }

    @Override
    public void setFix(long fixms) {
        fixLogMs = fixms;
        fix();
    }

    private void fix() {
        // A launch is queued when autostart is on or a shortcut is active and no app was launched
        // yet. startApp is called as a shortcut launch even for the setting-based autostart, so a
        // cancelled autostart stops both; posting defers it until after the current callback.
        if ((prefs.getBool(MyPrefs.APPSTART) || shortcutappstart) && !appStarted) {
            final Context ctx = this;
            handler.post(new Runnable() {
                public void run() {
                    startApp(ctx, true);
                }
            });
        }
    }


    @SuppressWarnings("deprecation")
    public synchronized void updateLed() {
        Utils.Log("MainActivity", "updateLed()");
        setLedIcon();
        if (LockGpsService.isStarted(this) && LockGpsService.isFix()) {
            if (led != null) led.setBackgroundResource(R.drawable.ledgreen);
            if (ledicon != null) {
                ledicon.clearAnimation();
                ledicon.setVisibility(View.GONE);
            }
        } else if (LockGpsService.isStarted(this) && !LockGpsService.isFix()) {
            if (ledicon != null) {
                ledicon.setVisibility(View.VISIBLE);
                ledicon.setAnimation(blinkIconAnim);
            }
            if (led != null) {
                led.setBackgroundResource(R.drawable.led_anim);
                AnimationDrawable frameAnimation = (AnimationDrawable) led.getBackground();
                frameAnimation.start();
            }
        } else if (!LockGpsService.isStarted(this)) {
            if (led != null) led.setBackgroundResource(R.drawable.ledred);
            if (ledicon != null) {
                ledicon.clearAnimation();
                ledicon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Delegates entirely to Utils.buyLicense.
     */
    private void buyLicense() {
        Utils.buyLicense(this);
    }


    // Content
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 1)
                return new SectionFragmentSettings();
            else
                return new SectionFragmentSattelites();
        }

        @Override
        public int getCount() {
            return TABS;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return mMain.getString(R.string.tab1).toUpperCase(l);
                case 1:
                    return mMain.getString(R.string.tab2).toUpperCase(l);
            }
            return null;
        }
    }

    // satellites
    public static class SectionFragmentSattelites extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater
                    .inflate(R.layout.fragment_sattelites,
                            container, false);
            if (mMain != null) {
                mMain.satteliteSetup(rootView);
                mMain.guiUpdate();
            }
            return rootView;
        }
    }

    // Settings
    public static class SectionFragmentSettings extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater
                    .inflate(R.layout.fragment_settings,
                            container, false);

            if (mMain != null) mMain.SettingsSetup(rootView);

            return rootView;
        }
    }
}
