/*
 * Boots the app under Robolectric against the backend the loader points at, going from the splash
 * with the real TivikApplication to the main activity the splash starts. It then prints what the
 * main screen shows: the error text if visible, the channel list, and the text of every shown
 * dialog. It asserts nothing; its output is for reading.
 */
package com.quavemex.ikli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.quavemex.ikli.models.Category;
import com.quavemex.ikli.models.ChannelInterface;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric against the running backend stand-in (README): the splash with the
 * real TivikApplication, then the main screen it opens, and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.quavemex.ikli.androidx-startup");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling for the splash's own duration lets its delayed start of the main screen fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SplashActivity.SPLASH_DURATION_SECONDS));
        // Building from the splash's intent passes its extras as a real start would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Waits.until(() -> main.loadingBar.getVisibility() == View.GONE);
        // The wait ends when three dialogs have been shown or the error layout is visible.
        Waits.until(() -> ShadowDialog.getShownDialogs().size() >= 3 || main.errorLayout.getVisibility() == View.VISIBLE);

        System.out.println("Main screen:");
        if (main.errorLayout.getVisibility() == View.VISIBLE) {
            System.out.println("  " + main.notifyText.getText() + " [" + main.tryAgainButton.getText() + "]");
        }
        for (ChannelInterface item : main.channels) {
            // Categories print as == headers, with channels indented under them.
            System.out.println(item instanceof Category ? "  == " + item.getTitle() : "     " + item.getTitle());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("  Dialog " + dialog.getClass().getSimpleName() + ":");
            print(dialog.getWindow().getDecorView(), "    ");
        }
    }

    /**
     * Walks the tree depth first at one indent, printing the text of each visible, non-empty
     * TextView, which includes buttons.
     */
    static void print(View view, String indent) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
