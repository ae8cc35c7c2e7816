/*
 * Shows a channel notification message with a choice to open the channel or skip it, plus a "do
 * not show again" check box. The constructor sets the layout before it stores the NotifyChannel
 * and binds the views. Check box changes are forwarded to an OnCheckShowChangeListener set by the
 * caller, which must be in place before the user toggles the box. View opens ChannelDetailActivity
 * for the notified channel.
 */
package com.quavemex.ikli.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quavemex.ikli.ChannelDetailActivity;
import com.quavemex.ikli.R;
import com.quavemex.ikli.models.Channel;
import com.quavemex.ikli.models.NotifyChannel;

import util.ViewInjector;

public class DialogNotify extends Dialog implements View.OnClickListener {

    private Button mButtonView;

    private Button mButtonNotNow;

    private TextView mTextViewMessage;

    private CheckBox mCheckBoxNotShowAgain;

    private NotifyChannel mCurrentNotifyChannel;

    private OnCheckShowChangeListener onCheckShowChangeListener;

    public DialogNotify(Context context, NotifyChannel notifyChannel) {
        super(context);

        ViewInjector.inject(this);

        setContentView(R.layout.dialog_notify);

        this.mCurrentNotifyChannel = notifyChannel;

        initView();

    }

    private void initView() {
        mButtonView = (Button) findViewById(R.id.btn_view);
        mButtonView.setOnClickListener(this);
        mButtonNotNow = (Button) findViewById(R.id.btn_not_now);
        mButtonNotNow.setOnClickListener(this);
        mTextViewMessage = (TextView) findViewById(R.id.tv_message_notify);
        mCheckBoxNotShowAgain = (CheckBox) findViewById(R.id.chk_not_show_again);

        mCheckBoxNotShowAgain.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the new checked state is passed on; the dialog keeps no copy of it.
                onCheckShowChangeListener.onCheckShowChange(isChecked);
            }
        });

        mTextViewMessage.setText(mCurrentNotifyChannel.getMessage());
    }

    @Override
    public void onClick(View view) {
        if (view == mButtonView) {
            // A Channel is rebuilt from only the notification's id and title, with -1 and two
            // empty strings for the rest, and is passed to the activity as a bundle under
            // ARG_CHANNEL.
            Channel channel = new Channel(mCurrentNotifyChannel.getChanelId(), -1,
                    mCurrentNotifyChannel.getChanelTitle(), "", "");
            Intent intent = new Intent(getContext(), ChannelDetailActivity.class);
            intent.putExtra(ChannelDetailActivity.ARG_CHANNEL, channel.toBundle());
            getContext().startActivity(intent);
        } else if (view != mButtonNotNow) {
            return;
        }

        // Both View and Not now close the dialog; a click from any other view returned above and
        // leaves it open.
        dismiss();
    }

    public void setOnCheckShowChangeListener(OnCheckShowChangeListener onCheckShowChangeListener) {
        this.onCheckShowChangeListener = onCheckShowChangeListener;
    }

    public interface OnCheckShowChangeListener {
        public void onCheckShowChange(boolean isChecked);
    }
}
