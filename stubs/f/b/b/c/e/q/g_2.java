package f.b.b.c.e.q;

import android.app.Activity;

/**
 * Stand-in for the ad service, which is not rebuilt here: it loads no ad, so both ads stay null
 * and a level starts unchanged.
 */
public class g_2 {
    /** The interstitial ad, once loaded; never loaded here. */
    public static g_2 k_2;
    /** The other ad, shown over an activity; never loaded here. */
    public static g_2 j_3;

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void a(Activity activity) {
    }

}
