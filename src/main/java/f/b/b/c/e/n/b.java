/*
 * Keeps the shared background MediaPlayer j and starts the sound effects. b(Context) runs once to
 * create the looping music and load SoundEffects. After that, the no-argument a() and b() pause
 * and resume the music as screens go to the background and come to the foreground. Every use of j
 * checks for null, because MediaPlayer.create returns null when it cannot prepare the resource.
 */
package f.b.b.c.e.n;

import android.content.Context;
import android.media.MediaPlayer;

import com.velnelin.bricks_breaker_7.GameOptions;
import com.velnelin.bricks_breaker_7.R;

import game.sound.SoundEffects;

/**
 * The app's audio and ad glue: the background music j, the sound effects, and the ads' set-up.
 */
public class b {
    /** The background music, looping; null where the platform cannot play it. */
    public static MediaPlayer j;
    /** Set when the interstitial ad (g_2.k_2) is used for the ad before a level. */
    public static boolean a_4;

    /**
     * Sets the ads up for this context. The ad service is a stand-in that loads no ad
     * (f.b.b.c.e.q.g_2), so there is nothing to set up.
     */
    public static void a(Context context) {
    }

    /** Loads the music and the sound effects once, at the app's start. */
    public static void b(Context context) {
        j = MediaPlayer.create(context, R.raw.music);
        if (j != null) {
            j.setLooping(true);
        }
        // Effects load even when j is null, so sounds still work without music.
        SoundEffects.load(context);
    }

    /** A screen leaves the foreground: the music pauses. */
    public static void a() {
        if (j != null && j.isPlaying()) {
            j.pause();
        }
    }

    /** A screen comes to the foreground: the music plays while it is on. */
    public static void b() {
        // Resuming respects GameOptions.musicOn, so with music switched off a screen coming
        // forward leaves it paused; pausing in a() ignores the option.
        if (j != null && GameOptions.musicOn) {
            j.start();
        }
    }

}
