/*
 * Seek bar for audio playback, built from a wave view drawn behind a MyProgressView that paints
 * the track, thumb, tick labels and markers. The committed position is kept as a 0..1 fraction of
 * duration. Dragging the thumb previews positions relative to where the finger went down and
 * commits them on release, while a tap without movement jumps straight to the tapped point.
 * Changes reach the PositionListener in milliseconds, and playback updates through
 * setProgress(long) are ignored during a thumb drag.
 */
package com.solvavan.superrecorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.util.AppUtils;

import app.badge.listener.PositionListener;

import java.util.ArrayList;

public class AudioProgressView extends FrameLayout implements MyProgressView.ProgressTitleFormatter {

    public WaveView waveView;
    public MyProgressView progressView;
    /**
     * Committed position as a fraction; during a thumb drag it still holds the value from before
     * the drag.
     */
    public float progress;
    public long duration;
    public boolean dragging;
    public float touchDownX;
    public boolean startedOnThumb;
    public PositionListener seekListener;

    public AudioProgressView(Context context) {
        super(context);
        initChildViews();
    }

    public AudioProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildViews();
    }

    public AudioProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChildViews();
    }

    private int getContentWidth() {
        return progressView.getContentWidth();
    }

    private float getProgressX() {
        return progressView.getProgressX();
    }

    private void setProgress(float per){
        // Progress is clamped to the 0..1 range.
        if(per < 0) {
            progress = 0;
        } else {
            progress = Math.min(per, 1);
        }
        setViewProgress(progress);
    }

    private void setViewProgress(float per) {
        // Both children get the same fraction, so the wave and the track stay in step.
        waveView.setProgress(per);
        progressView.setProgress(per);
    }

    @Override
    public String format(float per) {
        // Turns a fraction into the title's time text: for example, 0.5 of 120000 ms formats 60000
        // ms.
        return AppUtils.formatDuration((long) (duration * per));
    }

    public void refresh() {
        progressView.cancelHide();
    }

    public final void initChildViews() {
        progressView = new MyProgressView(getContext());
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // This view supplies the title text through format.
        progressView.setProgressTitleShowAble(this);

        waveView = new WaveView(getContext());
        LayoutParams params =new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Side margins equal the track's start X, so the wave spans the same horizontal range as
        // the track.
        params.leftMargin=params.rightMargin=(int) progressView.getStartX();
        // Index 0 puts the wave first, so it is drawn beneath the progress view.
        addView(waveView, 0, params);
    }

    public WaveView getWaveView() {
        return waveView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parents such as scrolling lists from taking over the gesture.
                requestDisallowInterceptTouchEvent(true);
                dragging=true;
                touchDownX = event.getX();
                progressView.showTitle();
                // The press counts as a thumb grab when it lands within the track's start X of the
                // thumb position.
                startedOnThumb=Math.abs(touchDownX - getProgressX()) < progressView.getStartX();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!startedOnThumb)
                    break;
                // The offset is relative to the committed progress: for example, progress 0.25
                // with a 100 px drag over a 400 px track previews 0.5, and progress itself stays
                // unchanged until release.
                float per = progress + (event.getX() - touchDownX) / getContentWidth();
                setViewProgress(per);
                if (seekListener != null) {
                    // true marks this as an ongoing user change.
                    seekListener.onPositionChanged((long) (per * duration), duration, true);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                float per;
                requestDisallowInterceptTouchEvent(false);

                dragging = false;
                if (startedOnThumb) {
                    per = progress + (event.getX() - touchDownX) / getContentWidth();
                } else {
                    // A press away from the thumb that moved is treated as a swipe, not a tap, and
                    // changes nothing.
                    if (event.getX() != touchDownX) {
                        progressView.hideAfterDelay();
                        break;
                    }
                    // A tap maps its x onto the track: with start X 20 and width 400, a tap at 220
                    // gives 0.5.
                    per = (event.getX() - progressView.getStartX()) / getContentWidth();
                }
                progress = per;
                // setProgress clamps to 0..1, so the listener below receives the clamped fraction.
                setProgress(per);
                progressView.hideAfterDelay();
                if (seekListener != null) {
                    per = progress;
                    // false marks the final value of the gesture.
                    seekListener.onPositionChanged((long) (per * duration), duration, false);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                requestDisallowInterceptTouchEvent(false);

                dragging = false;
                progressView.hideAfterDelay();
                break;
        }
        // Always consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }

    public void setDuration(long duration, ArrayList<Long> points) {
        // An unchanged duration skips rebuilding the ticks and markers.
        if(this.duration == duration)
            return;

        this.duration = duration;
        int secs = (int) (duration/1000);
        ArrayList<MyProgressView.TableItem> list = new ArrayList<>();
        // The zero label gains an hours field once the duration reaches one hour.
        list.add(new MyProgressView.TableItem(secs < 3600 ? "00:00" : "00:00:00", 0));
        int halfSecs = secs/2;
        // With two or more whole seconds, the middle tick shows half the duration rounded down to
        // whole seconds, with unlabeled ticks halfway to each end. Example: 125500 ms gives half
        // 62000 ms at about 0.494, with plain ticks near 0.247 and 0.747.
        if(halfSecs > 0) {
            long half = halfSecs*1000;
            float center = (float)((double) half / duration);
            float quarter = center/2;
            list.add(new MyProgressView.TableItem(null, quarter));
            list.add(new MyProgressView.TableItem(AppUtils.formatDuration(half), center));
            list.add(new MyProgressView.TableItem(null, center+(1-center)/2));
        }else {
            // Under two seconds, only an unlabeled midpoint tick is added.
            list.add(new MyProgressView.TableItem(null, 0.5f));
        }

        String durationText = AppUtils.formatDuration(duration);
        list.add(new MyProgressView.TableItem(durationText, 1));
        progressView.setTableItems(list, durationText);

        // Markers are rebuilt after duration is stored, because their positions divide by it.
        setPoints(points);
    }

    public void setOnSeekBarChangeListener(PositionListener listener) {
        this.seekListener = listener;
    }

    public void setPoints(ArrayList<Long> points) {
        ArrayList<MyProgressView.MarkItem> list = new ArrayList<>();
        if(points!=null) {
            for(long p : points) {
                // Each mark sits at its time as a fraction of duration: for example, 30000 ms in
                // 120000 ms lands at 0.25.
                list.add(new MyProgressView.MarkItem((float) p / duration));
            }
        }
        progressView.setMarkItems(list);
    }

    public void setProgress(long current) {
        // While the user drags the thumb, playback updates are dropped so they do not pull the
        // thumb back.
        if(dragging && startedOnThumb)
            return;
        setProgress((float)((double) current / duration));
    }

}
