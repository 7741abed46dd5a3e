/*
 * Drives audio playback of a file on top of ExoPlayerWrapper and relays its events to listener,
 * while a handler-driven ticker reports the position to progressListener every 20 ms. prepare
 * loads a file and sets starting until the wrapper's onReady marks it prepared; until then most
 * controls skip the player. The ticker is started by prepare with play, resume and seekTo, and
 * stopped by pause, release and a non-looping completion.
 */
package app.badge.player;

import android.os.Handler;

import app.util.AppUtils;

import com.solvavan.superrecorder.App;

/**
 * Controller for audio playback
 */
public class PlaybackController implements PlaybackCallback {

    public Handler handler = new Handler();
    public long durationMs;
    public boolean needsVolumeReset;//是否需要重置音量
    public PlaybackCallback listener;
    public ProgressListener progressListener;
    public boolean prepared;
    public boolean starting;//正在start
    public boolean looping;
    public ExoPlayerWrapper backend;

    public Runnable progressTicker = new Runnable() {
        public void run() {
            if (progressListener != null) {
                progressListener.onProgress(getPosition(), durationMs);
            }
            // Re-posts itself, so it runs until removeCallbacks; each starter removes it first so
            // that only one chain runs.
            handler.postDelayed(progressTicker, 20L);
        }
    };

    public PlaybackController() {
        backend = new ExoPlayerWrapper(App.context);
        backend.callback = this;
    }

    public void release() {
        handler.removeCallbacks(progressTicker);
        try {
            // The player is stopped only if it was set to play, it is released in every case, and
            // exceptions are only printed.
            if (prepared) {
                if (backend.player.getPlayWhenReady()) {
                    backend.stop();
                }
                prepared = false;
            }
            backend.player.release();
            starting = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getPosition() {
        return prepared ? backend.getPosition() : 0;
    }

    public long getDuration() {
        // 0 means unknown: the value from AppUtils is used when it is set, otherwise the player's
        // content duration is read on demand.
        if (durationMs == 0) {
            durationMs = backend.player.getContentDuration();
        }
        return durationMs;
    }

    public boolean isPlaying() {
        return prepared && backend.player.getPlayWhenReady();
    }


    // ========================================  Player Controls ========================================
    public void pause() {
        if (prepared) {
            backend.setPlayWhenReady(false);
        }
        handler.removeCallbacks(progressTicker);
        if (listener != null) {
            listener.onStop();
        }
    }

    public void resume() {
        if (prepared) {
            backend.resume();
        }
        handler.removeCallbacks(progressTicker);
        handler.post(progressTicker);
        if (listener != null) {
            listener.onResume();
        }
    }

    //循环播放
    @Override
    public void onComplete() {
        // Loops only when the duration is over 100 ms; seekTo(0) resumes play and reports onStart
        // to listener. In both branches progress drops to 0, e.g. a finished 5000 ms clip reports
        // onProgress(0, 5000).
        if (looping && getDuration() > 100) {
            seekTo(0);
        } else {
            handler.removeCallbacks(progressTicker);
            if (listener != null) {
                listener.onComplete();
            }
        }
        if (progressListener != null) {
            progressListener.onProgress(0, durationMs);
        }
    }

    public void seekTo(long millis) {
        if (prepared) {
            backend.player.seekTo((int) millis);
            backend.resume();
            handler.removeCallbacks(progressTicker);
            handler.post(progressTicker);
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    public void seekSilently(long millis) {
        // Moves the position without resuming, restarting the ticker or notifying listeners.
        if (prepared) {
            backend.player.seekTo((int) millis);
        }
    }

    public boolean setSkipSilence(boolean skip) {
        if (prepared) {
            backend.player.setSkipSilenceEnabled(skip);
            return true;
        }
        return false;
    }

    public boolean isSupported() {
        return true;
    }


    public void setSpeed(float speed) {
        if (prepared) {
            backend.setSpeed(speed);
        }
    }

    // ======================================== END Player Controls ========================================
    public void prepare(String file, boolean play) {
        // starting blocks a second load until onReady clears it or the load throws; a call made in
        // that window still starts the ticker when play is true.
        if (!starting) {
            starting = true;
            try {
                if (prepared) {
                    backend.reset();
                    prepared = false;
                }
                // The duration is read from the file up front; onReady falls back to the player if
                // this gives 0.
                durationMs = AppUtils.getAudioDuration(file);
                needsVolumeReset = true;
                backend.setDataSource(file);
                backend.setPlayWhenReady(play);
                // setDataSource must run first because it fills backend.mediaSource, which is used
                // here.
                backend.player.setMediaSource(backend.mediaSource);
                backend.player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                starting = false;
            }
        }
        if (play) {
            handler.removeCallbacks(progressTicker);
            handler.post(progressTicker);
        }
    }

    @Override
    public void onReady() {
        if (durationMs == 0) {
            durationMs = backend.player.getContentDuration();
        }
        starting = false;
        prepared = true;
        // After each new prepare, volume, speed and skip-silence go back to 1.0, 1 and off, so
        // settings from the previous file don't carry over.
        if (needsVolumeReset) {
            needsVolumeReset = false;
            if (prepared) {
                backend.player.setVolume(1.0f);
            }
            setSpeed(1);
            if (prepared) {
                backend.player.setSkipSilenceEnabled(false);
            }
        }
        if (listener != null) {
            listener.onReady();
        }
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {
    }
}
