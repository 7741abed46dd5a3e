/*
 * Plays audio from a file path or URI string through ExoPlayer and turns the player's state
 * changes into PlaybackCallback events. setDataSource builds a progressive media source, which the
 * caller then sets on player and prepares; the wrapper listens to its own player. On STATE_READY
 * it reports onReady and, if play is requested, onStart. When playback ends while playing, it
 * rewinds to 0 and pauses, and sets pendingRestart so that the next STATE_READY at position 0
 * reports onComplete instead.
 */
package app.badge.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.File;

/** Delegates audio playback to the ExoPlayer library */
public class ExoPlayerWrapper implements PlayerBackend, Player.EventListener {

    public SimpleExoPlayer player;
    public ProgressiveMediaSource mediaSource;
    public boolean pendingRestart;
    public PlaybackCallback callback;

    public ExoPlayerWrapper(Context context) {
        // Buffering thresholds are judged by buffered time rather than by buffered bytes.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setPrioritizeTimeOverSizeThresholds(true).build();
        player = new SimpleExoPlayer.Builder(context).setLoadControl(loadControl).build();
        player.addListener(this);
    }


    public long getPosition() {
        return player.getCurrentPosition();
    }

    public final ProgressiveMediaSource buildMediaSource(Uri uri) {
        // Reads through a file data source; constant-bitrate seeking lets ADTS streams, which
        // carry no seek index, be seeked by estimating byte offsets from the bitrate.
        return new ProgressiveMediaSource.Factory(
                new FileDataSource.Factory(),
                new DefaultExtractorsFactory()
                        .setAdtsExtractorFlags(AdtsExtractor.FLAG_ENABLE_CONSTANT_BITRATE_SEEKING)
        ).createMediaSource(MediaItem.fromUri(uri));
    }

    public void setSpeed(float speed) {
        // Speeds of zero or below are ignored; pitch is kept at 1.
        if (speed > 0F) {
            player.setPlaybackParameters(new PlaybackParameters(speed, 1f));
        }
    }

    public void setDataSource(String file) throws Exception {
        // A path naming an existing file becomes a file URI; anything else, or a failure while
        // building from that file, falls back to parsing the string itself as a URI.
        if(file != null){
            File f = new File(file);
            if(f.exists()){
                try{
                    mediaSource = buildMediaSource(Uri.fromFile(f));
                    return;
                }catch (Exception ignore){
                }
            }
        }
        mediaSource = buildMediaSource(Uri.parse(file));
    }

    public final void setPlayWhenReady(boolean playWhenReady) {
        // Only forwards real changes, so repeated calls neither log nor touch the player.
        if (player.getPlayWhenReady() != playWhenReady) {
            System.out.println("SRR setPlayWhenReady:" + playWhenReady);
            player.setPlayWhenReady(playWhenReady);
        }
    }

    public void reset() {
    }

    public void resume() {
        System.out.println("SRR resume:" + getPosition());
        setPlayWhenReady(true);
    }

    public void stop() {
        player.stop();
    }


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        System.out.println("SRR onPlayerStateChanged:" + playbackState);
        switch (playbackState) {
            case Player.STATE_READY:
                if (pendingRestart && getPosition() == 0) {
                    // Ready again at the start after the rewind on STATE_ENDED: report completion
                    pendingRestart = false;
                    System.out.println("SRR onCompletion");
                    if (callback != null) callback.onComplete();
                } else {
                    if (callback != null) callback.onReady();
                    //如果当前是播放状态 分发播放Start
                    if (player.getPlayWhenReady() && callback != null) {
                        callback.onStart();
                    }
                }
                break;
            case Player.STATE_ENDED:
                // An end reached while paused is left alone, so no completion is reported then.
                if (player.getPlayWhenReady()) {
                    // Rewind and pause; completion is reported once ready again
                    pendingRestart = true;
                    player.seekTo(0);
                    setPlayWhenReady(false);
                }
                break;
        }
    }
}
