package data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings: first run, rating and the interstitial rhythm.
 */
public class AppPrefs {

    private final SharedPreferences prefs;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public boolean isInitialized() {
        return prefs.getBoolean("initialized", false);
    }

    /**
     * First-run setup: starts the interstitial count afresh.
     */
    public void initialize() {
        prefs.edit().putBoolean("initialized", true).putInt("interstitial_calls", 0).apply();
    }

    public void setRateLater() {
        prefs.edit().putLong("rate_later", System.currentTimeMillis()).apply();
    }

    public void setRateDone(boolean done) {
        prefs.edit().putBoolean("rate_done", done).apply();
    }

    /**
     * Counts its own calls: the first allows an interstitial, then every third.
     */
    public boolean canShowInterstitial() {
        int calls = prefs.getInt("interstitial_calls", 0);
        prefs.edit().putInt("interstitial_calls", calls + 1).apply();
        return calls % 3 == 0;
    }
}
