/*
 * Shows a promoted app's icon and message in a dialog and, on OK, sends the user to that app's
 * download page. The constructor stores the context and the BonusApp, sets the layout and then
 * binds the views. OK runs launchDownload, which picks either a store intent or a plain web link
 * and then dismisses. Cancel only dismisses.
 */
package com.quavemex.ikli.views;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import image.ImageLoader;

import com.quavemex.ikli.R;
import com.quavemex.ikli.models.BonusApp;

import util.ViewInjector;

public class DialogBonusApp extends Dialog implements View.OnClickListener {

    private Button mButtonOk;

    private Button mButtonCancel;

    private ImageView mImageViewAppIcon;

    private TextView mTextViewMessage;

    private BonusApp bonusApp;

    private Context context;

    public DialogBonusApp(Context context, BonusApp bonusApp) {
        super(context);

        this.context = context;
        this.bonusApp = bonusApp;

        ViewInjector.inject(this);

        // setContentView has to run before initView, because findViewById only finds views once
        // the layout is inflated.
        setContentView(R.layout.dialog_bonus_app);
        initView();

    }

    private void initView() {
        mButtonOk = (Button) findViewById(R.id.btn_ok);
        mButtonOk.setOnClickListener(this);
        mButtonCancel = (Button) findViewById(R.id.btn_cancel);
        mButtonCancel.setOnClickListener(this);
        mImageViewAppIcon = (ImageView) findViewById(R.id.img_app_icon);
        mTextViewMessage = (TextView) findViewById(R.id.tv_message);

        // The placeholder drawable fills the icon view until the loader delivers the image from
        // getIcon().
        ImageLoader.with()
                .load(bonusApp.getIcon())
                .placeholder(R.drawable.placeholder)
                .into(mImageViewAppIcon);

        mTextViewMessage.setText(bonusApp.getMessage());
    }

    private void launchDownload() {
        if (bonusApp.getLinkDownload() != null) {
            String urlToDownload = bonusApp.getLinkDownload();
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

        // The dialog closes after OK even when there is no link, so nothing is opened in that
        // case.
        dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view == mButtonOk) {
            launchDownload();
        } else if (view == mButtonCancel) {
            dismiss();
        }
    }
}
