/*
 * Lets the user set the music stream volume with a seek bar in a dialog. Each show calls update,
 * which reads the stream's current and maximum volume from AudioManager, sets the bar from them
 * and attaches the listener. Progress changes set the volume directly. Drag start and drag end go
 * to an OnActionHandlerSound, which must be set beforehand.
 */
package com.quavemex.ikli.views;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

import com.quavemex.ikli.R;

import util.ViewInjector;

public class DialogSound extends Dialog {

    public Context mContext;

    public AudioManager mAudioManager;
    public SeekBar mSeekBar;

    private OnActionHandlerSound mOnActionHandlerSound;

    public DialogSound(Context context) {
        super(context);
        ViewInjector.inject(this);

        mContext = context;
        setContentView(R.layout.dialog_sound);

        mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        mSeekBar = (SeekBar) findViewById(R.id.seek_bar_sound);

    }

    public interface OnActionHandlerSound {
        void onPostHandlerSound();

        void onRemoveHandlerSound();
    }

    public void setOnActionHandlerSound(
            OnActionHandlerSound onActionHandlerSound) {
        this.mOnActionHandlerSound = onActionHandlerSound;
    }

    @Override
    public void show() {
        super.show();
        update();
    }

    public void update() {
        // The maximum is read again on each update, so the bar's range matches the device's volume
        // steps for the music stream.
        mSeekBar.setMax(mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mSeekBar.setProgress(mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mOnActionHandlerSound.onPostHandlerSound();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mOnActionHandlerSound.onRemoveHandlerSound();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // FLAG_PLAY_SOUND makes the system play a tone at the new level on each change.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        progress, AudioManager.FLAG_PLAY_SOUND);
            }
        });
    }
}
