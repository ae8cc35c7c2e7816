/*
 * Shows the given text as a short toast, using the caller's context.
 */
package utils;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's one toast helper.
 */
public final class Messages {

    private Messages() {
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
