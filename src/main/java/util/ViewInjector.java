package util;

import android.app.Dialog;
import android.view.Window;

/**
 * Prepares a dialog's window before its content is set.
 */
public final class ViewInjector {

    private ViewInjector() {
    }

    /**
     * Takes the dialog's title bar away; must run before setContentView.
     */
    public static void inject(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
