/*
 * Holds one PlaybackController at a time and mirrors it in the views. setSource releases any
 * earlier controller and prepares a new one with this view as its playback and progress listener.
 * onReady sizes the seek bar and applies the volume and speed stored while the file loaded. Each
 * progress report moves the bar and the position text, then goes on to an optional outside
 * listener. The tracking flag stops those reports from moving the bar while the user drags it.
 */
package com.solvavan.superrecorder.view.player.simple;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jkeasyvoice.recorder.R;

import app.badge.player.PlaybackCallback;
import app.badge.player.PlaybackController;
import app.badge.player.ProgressListener;
import app.util.AppUtils;

/**
 * A play/pause button, the position, a seek bar and the duration over a PlaybackController. A
 * range set with setPlayRang limits playback to that part of the file; with loop on, the end of
 * the file or range starts it over.
 */
public class SimpleAudioPlayer extends LinearLayout implements PlaybackCallback, ProgressListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * The controller is null before setSource and after release, so calls made from outside its
     * callbacks check for null first.
     */
    public PlaybackController controller;
    public ProgressListener progressListener;
    public ImageView playButton;
    public TextView currentView;
    public TextView totalView;
    public SeekBar seekBar;
    public boolean loop;
    /**
     * True while the user drags the seek bar, which makes onProgress leave the bar alone.
     */
    public boolean tracking;
    /**
     * Volume and speed are kept here so that values set before the file is ready can be applied in
     * onReady.
     */
    public float volume = 1f;
    public float speed = 1f;
    /**
     * Playback range in ms; rangeEnd -1 means the end of the file.
     */
    public int rangeStart;
    public int rangeEnd = -1;

    public SimpleAudioPlayer(Context context) {
        this(context, null);
    }

    public SimpleAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.layout_simple_audio_player, this);
        playButton = findViewById(R.id.ic_play);
        currentView = findViewById(R.id.tv_current);
        totalView = findViewById(R.id.tv_total);
        seekBar = findViewById(R.id.seekBar);
        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        currentView.setText(AppUtils.formatDuration(0));
        totalView.setText(AppUtils.formatDuration(0));
    }

    /**
     * Prepares the file from its start; the range and speed go back to the whole file and 1.
     */
    public void setSource(String path, boolean autoPlay) {
        release();
        rangeStart = 0;
        rangeEnd = -1;
        // Speed goes back to 1, but volume and loop carry over to the new file.
        speed = 1f;
        controller = new PlaybackController();
        controller.listener = this;
        controller.progressListener = this;
        // The stored loop flag is applied here, so a loop chosen before setSource still takes
        // effect.
        controller.looping = loop;
        controller.prepare(path, autoPlay);
        // The icon shows what autoPlay asked for before the controller confirms it through onStart
        // or onResume.
        playButton.setImageResource(autoPlay ? R.drawable.ic_pause : R.drawable.ic_start);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        if (controller != null) {
            controller.looping = loop;
        }
    }

    public void setPlayRang(int startMs, int endMs) {
        rangeStart = startMs;
        // Values are not checked. An end of 0 or less leaves playback unbounded, because
        // onProgress tests rangeEnd > 0. setSource clears the range, so a range must be set after
        // it.
        rangeEnd = endMs;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (isPrepared()) {
            // The player only takes a volume once it is prepared. Until then the value is kept and
            // onReady applies it.
            controller.backend.player.setVolume(volume);
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (controller != null) {
            controller.setSpeed(speed);
        }
    }

    public void setOnProgressChangedListener(ProgressListener listener) {
        progressListener = listener;
    }

    public boolean isPrepared() {
        return controller != null && controller.prepared;
    }

    public boolean isPlaying() {
        return controller != null && controller.isPlaying();
    }

    /**
     * The duration in ms, 0 while the file is not ready.
     */
    public long getDuration() {
        return isPrepared() ? controller.getDuration() : 0;
    }

    public long getPosition() {
        return controller == null ? 0 : controller.getPosition();
    }

    /**
     * Seeks and plays.
     */
    public void seekTo(long ms) {
        seekTo(ms, true);
    }

    /**
     * Seeks; play false keeps the play state.
     */
    public void seekTo(long ms, boolean play) {
        if (controller == null) {
            return;
        }
        if (play) {
            // controller.seekTo starts playback, so the button switches to pause. seekSilently
            // moves the position without changing the play state.
            controller.seekTo(ms);
            playButton.setImageResource(R.drawable.ic_pause);
        } else {
            controller.seekSilently(ms);
        }
        // Reports the new position at once, so the bar and the text move without waiting for the
        // controller's next report.
        onProgress(ms, controller.durationMs);
    }

    public void play() {
        if (controller != null) {
            controller.resume();
            playButton.setImageResource(R.drawable.ic_pause);
        }
    }

    public void pause() {
        if (controller != null) {
            controller.pause();
        }
        // The icon goes back to play even when there is no controller.
        playButton.setImageResource(R.drawable.ic_start);
    }

    public void release() {
        if (controller != null) {
            controller.release();
            controller = null;
        }
        playButton.setImageResource(R.drawable.ic_start);
    }

    @Override
    public void onClick(View v) {
        // The button toggles by the controller's real state, not by the icon it shows.
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public void onProgress(long position, long duration) {
        // The end of a range stops or loops the playback like the end of the file.
        if (rangeEnd > 0 && position >= rangeEnd && isPlaying()) {
            if (loop) {
                controller.seekTo(rangeStart);
            } else {
                pause();
            }
            position = rangeEnd;
        }
        // A duration of 0 would set the bar's maximum to 0, so the bar is left alone until the
        // length is known.
        if (!tracking && duration > 0) {
            seekBar.setMax((int) duration);
            seekBar.setProgress((int) position);
        }
        currentView.setText(AppUtils.formatDuration(position));
        if (progressListener != null) {
            progressListener.onProgress(position, duration);
        }
    }

    @Override
    public void onReady() {
        long duration = controller.getDuration();
        seekBar.setMax((int) duration);
        totalView.setText(AppUtils.formatDuration(duration));
        // Applies the volume and speed that were stored while the file was loading.
        controller.backend.player.setVolume(volume);
        controller.setSpeed(speed);
    }

    @Override
    public void onResume() {
        playButton.setImageResource(R.drawable.ic_pause);
    }

    @Override
    public void onStart() {
        playButton.setImageResource(R.drawable.ic_pause);
    }

    @Override
    public void onStop() {
        playButton.setImageResource(R.drawable.ic_start);
    }

    @Override
    public void onComplete() {
        playButton.setImageResource(R.drawable.ic_start);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags update the text here; onProgress sets the text itself when it moves the
        // bar.
        if (fromUser) {
            currentView.setText(AppUtils.formatDuration(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        tracking = false;
        // Seeks to where the drag ended and plays only if playback was already running, so a drag
        // while paused stays paused.
        seekTo(bar.getProgress(), isPlaying());
    }
}
