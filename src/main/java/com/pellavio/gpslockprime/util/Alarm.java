/*
 * Gives short user feedback from static calls: a 300 ms vibration, or one playback of a bundled
 * sound on the music stream.
 */
package com.pellavio.gpslockprime.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.pellavio.gpslockprime.R;

public abstract class Alarm {

    public static void Vibro(Context context) {
        ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300L);
    }

    public static void Sound(Context context) {
        try {
            MediaPlayer chord = MediaPlayer.create(context, R.raw.sound);
            chord.setAudioStreamType(AudioManager.STREAM_MUSIC);
            chord.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // Releasing here frees each call's player after it finishes; any failure during
                // setup is swallowed silently.
                public void onCompletion(MediaPlayer mp) { mp.release(); }
            });
            chord.start();
        }
        catch (Exception e) { }
    }

}
