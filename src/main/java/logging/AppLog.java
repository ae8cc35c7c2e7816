/*
 * Logs event text at info level under the fixed AppLog tag.
 */
package logging;

import android.util.Log;

public final class AppLog {

    public static final String TAG = "AppLog";

    private AppLog() {
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }
}
