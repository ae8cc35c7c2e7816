/*
 * Offers an app update and, on Download, opens its link either as a store page or as a web
 * address, then closes. Not now just closes; it is hidden when the update is mandatory, which
 * leaves Download as the only button. The constructor stores the context and the AppUpdate before
 * it sets the layout and binds the views, since initView reads appUpdate.
 */
package com.quavemex.ikli.views;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.quavemex.ikli.R;
import com.quavemex.ikli.models.AppUpdate;

import util.ViewInjector;

public class DialogUpdateApp extends Dialog implements View.OnClickListener {
    private Button mButtonDowload;

    private Button mButtonNotNow;

    private AppUpdate appUpdate;

    private Context context;

    public DialogUpdateApp(Context context, AppUpdate appUpdate) {
        super(context);

        this.context = context;
        this.appUpdate = appUpdate;

        ViewInjector.inject(this);

        setContentView(R.layout.dialog_update_app);
        initView();
    }

    private void initView() {
        mButtonDowload = (Button) findViewById(R.id.btn_download);
        mButtonDowload.setOnClickListener(this);
        mButtonNotNow = (Button) findViewById(R.id.btn_not_now);
        mButtonNotNow.setOnClickListener(this);

        // A mandatory update cannot be postponed
        mButtonNotNow.setVisibility(appUpdate.isMustUpdate() ? View.GONE : View.VISIBLE);
    }

    private void launchDownload() {
        if (appUpdate.getLinkDownload() != null) {
            String urlToDownload = appUpdate.getLinkDownload();
            if (!urlToDownload.contains("http") && !urlToDownload.contains("https")) {
                Uri uri = Uri.parse("market://details?id=" + urlToDownload);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No store app installed: open the store page in a browser instead
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + urlToDownload)));
                }
            } else {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlToDownload)));
            }
        }

        // The dialog is dismissed even when getLinkDownload() returns null.
        dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view == mButtonDowload) {
            launchDownload();
        } else if (view == mButtonNotNow) {
            dismiss();
        }
    }
}
