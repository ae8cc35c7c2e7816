/*
 * Lets the user set the system screen brightness with a seek bar inside a dialog. The bar is
 * filled from the current Settings.System value both when the dialog is built and on every show,
 * and each progress change is written straight back to that setting. Drag start and drag end are
 * reported to an OnActionHandlerBrightness, which must be set before the user touches the bar.
 */
package com.quavemex.ikli.views;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.widget.SeekBar;

import com.quavemex.ikli.R;

import util.ViewInjector;

public class DialogBrightness extends Dialog {

    public Context mContext;

    public SeekBar mSeekBar;

    private OnActionHandlerBrightness mOnActionHandlerBrightness;

    public DialogBrightness(Context context) {
        super(context);
        ViewInjector.inject(this);

        mContext = context;
        setContentView(R.layout.dialog_brightness);

        mSeekBar = (SeekBar) findViewById(R.id.seek_bar_brightness);
        // 255 matches the top of the SCREEN_BRIGHTNESS setting range, so progress maps one to one
        // onto the stored value.
        mSeekBar.setMax(255);

        update();

    }

    private void update() {
        float currentBrightness = 0;
        try {
            // If the setting is missing, the exception is printed and the bar falls back to 0.
            currentBrightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        mSeekBar.setProgress((int)currentBrightness);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mOnActionHandlerBrightness.onPostHandlerBrightness();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mOnActionHandlerBrightness.onRemoveHandlerBrightness();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
            }
        });
    }

    public interface OnActionHandlerBrightness {

        public void onPostHandlerBrightness();

        public void onRemoveHandlerBrightness();
    }

    public void setOnActionHandlerBrightness(OnActionHandlerBrightness onActionHandlerBrightness) {
        this.mOnActionHandlerBrightness = onActionHandlerBrightness;
    }

    @Override
    public void show() {
        super.show();
        update();
    }
}
