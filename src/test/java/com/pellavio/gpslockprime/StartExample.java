/*
 * Runs the app from launch to a fix in a fixed order: the service starts, one satellite status
 * arrives, two seconds pass on the wall clock, a location comes and is handled, and a second
 * status is sent so the screen can show the time taken. The finished window is then drawn into a
 * bitmap and written out as a PNG. The qualifiers fix the window size that the bitmap takes.
 */
package com.pellavio.gpslockprime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.GnssStatus;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start example, not part of the normal test run: starts the app from the launcher
 * under Robolectric, runs the lock service it starts on the device shadow with a few satellites
 * and a location, and saves a screenshot of the main screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch(launcherIntent());
        runService();
        // Five satellites from three constellations; four carry the used flag 1 and one carries 0.
        int[][] sky = {{GnssStatus.CONSTELLATION_GPS, 5, 38, 1}, {GnssStatus.CONSTELLATION_GPS, 12, 31, 1},
                {GnssStatus.CONSTELLATION_GLONASS, 8, 27, 1}, {GnssStatus.CONSTELLATION_BEIDOU, 21, 24, 1},
                {GnssStatus.CONSTELLATION_GPS, 30, 12, 0}};
        satellites(sky);
        Thread.sleep(2000); // the service times the fix by the wall clock
        location(55.7558261, 37.6173, 8, 12);
        idle(1000);
        satellites(sky); // the next status shows the time to fix

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the activity must already be drawn
        // at the configured size; native graphics mode lets draw() paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory, so the file lands in target/
        // only when the test runs from the project directory; PNG is lossless, so the quality
        // value has no effect.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the main screen: " + file.getAbsolutePath());
    }
}
