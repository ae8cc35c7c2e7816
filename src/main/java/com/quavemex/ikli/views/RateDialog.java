/*
 * A Dialog whose three buttons all go to onClick, which dismisses the dialog first and then
 * branches on the view id. Rate also opens the store page, the other two only report the choice.
 * The callback must be set with setOnActionRate before any button is pressed, since onClick calls
 * it directly.
 */
package com.quavemex.ikli.views;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quavemex.ikli.R;

import util.ViewInjector;

/**
 * Asks for a rating: Rate opens this app's store page, and each of the three buttons reports its
 * choice and closes the dialog.
 */
public class RateDialog extends Dialog implements View.OnClickListener {

    private OnActionRate onActionRate;

    public RateDialog(Context context) {
        super(context);
        ViewInjector.inject(this);
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.btn_rate).setOnClickListener(this);
        findViewById(R.id.btn_not_now).setOnClickListener(this);
        findViewById(R.id.btn_no_thanks).setOnClickListener(this);
    }

    public interface OnActionRate {
        void onNotNow();

        void onRate();

        void onNoThanks();
    }

    public void setOnActionRate(OnActionRate onActionRate) {
        this.onActionRate = onActionRate;
    }

    private void openStorePage() {
        String packageName = getContext().getPackageName();
        try {
            // The market scheme opens this package's listing in a store app; when no app handles
            // it, startActivity throws ActivityNotFoundException and the browser fallback runs.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No store app installed: open the store page in a browser instead
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public void onClick(View view) {
        // Dismissed before the callback runs, so a dialog the callback shows is not hidden behind
        // this one.
        dismiss();
        if (view.getId() == R.id.btn_rate) {
            openStorePage();
            onActionRate.onRate();
        } else if (view.getId() == R.id.btn_not_now) {
            onActionRate.onNotNow();
        } else {
            onActionRate.onNoThanks();
        }
    }
}
