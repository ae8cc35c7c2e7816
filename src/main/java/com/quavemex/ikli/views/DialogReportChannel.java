/*
 * Asks the user to confirm reporting a server channel. Yes sends the report through ChannelLoader
 * on a background thread and shows a success or failure message when it finishes. No just closes
 * the dialog.
 */
package com.quavemex.ikli.views;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.quavemex.ikli.R;
import com.quavemex.ikli.models.ServerChannel;

import data.ChannelLoader;

import util.ViewInjector;

import utils.Messages;

public class DialogReportChannel extends Dialog implements View.OnClickListener {

    private Button mButtonYes;

    private Button mButtonNo;

    private ServerChannel mCurrentServerChannel;

    public DialogReportChannel(Context context, ServerChannel serverChannel) {
        super(context);

        ViewInjector.inject(this);

        setContentView(R.layout.dialog_report);

        this.mCurrentServerChannel = serverChannel;

        initView();

    }

    private void initView() {
        mButtonYes = (Button) findViewById(R.id.btn_yes);
        mButtonYes.setOnClickListener(this);
        mButtonNo = (Button) findViewById(R.id.btn_no);
        mButtonNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mButtonYes) {
            // The report runs off the UI thread in doInBackground, and onPostExecute runs back on
            // the UI thread, where it can show the message.
            new AsyncTask<ServerChannel, Void, Boolean>() {

                @Override
                public Boolean doInBackground(ServerChannel... serverChannels) {
                    return ChannelLoader.report(serverChannels[0]);
                }

                @Override
                public void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);

                    // True shows the success message and false shows the failure message.
                    if (aBoolean) {
                        Messages.show(getContext(), getContext().getString(R.string.msg_report_success));
                    } else {
                        Messages.show(getContext(), getContext().getString(R.string.msg_report_fail));
                    }
                }
            }.execute(mCurrentServerChannel);
        } else if (view != mButtonNo) {
            return;
        }

        // The dialog is dismissed right after the task starts, so the result message appears after
        // the dialog has closed.
        dismiss();
    }
}
