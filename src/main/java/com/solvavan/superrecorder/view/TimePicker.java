/*
 * Draws a horizontal time track with a selection between two draggable handles and a red playback
 * marker, and turns touches into handle moves or seeks. Positions are kept in pixels: a time of t
 * seconds maps to leftPadding + t / totalDuration * trackWidth, and handle positions are mapped
 * back the same way whenever times are drawn or reported. onLayout sets every geometry field and
 * creates the Selection, which onTouchEvent dereferences without a null check, so layout must come
 * first. Handle changes go out through PickerTimeListener via Selection.notifyChanged, and marker
 * seeks through SeekListener in milliseconds. A Handler-posted task switches the marker back to
 * its compact form one second after a marker drag ends.
 */
package com.solvavan.superrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.AppUtils;

public class TimePicker extends View {

    /**
     * Created lazily by scheduleShowMarker; cancelShowMarker and hideMarkerNow do nothing until
     * then.
     */
    public Runnable showRunnable;
    public Handler handler;

    /**
     * compact draws the marker as one line with no time label; seekable allows dragging the marker
     * and tapping the track to seek.
     */
    public boolean compact, seekable;
    public int barColor = 0x69000000;
    public Paint paint, markerPaint;
    /**
     * Set in onLayout to 30% and 65% of the height above the bottom padding.
     */
    public float lineTop, handleY;
    public int viewWidth;
    /**
     * 8dp in pixels; most sizes and touch radii in this view are multiples of it.
     */
    public float unit;
    public float leftPadding, trackWidth, bottomPadding;
    public SeekListener seekListener;
    /**
     * In seconds, since positions divide milliseconds by 1000 before dividing by it.
     */
    public float totalDuration = 1200f;
    /**
     * True while the playback marker is being dragged; it blocks setCurrentPosition and routes
     * ACTION_MOVE to seeking instead of handle moves.
     */
    public boolean dragging;
    /**
     * Fraction of the track from 0 to 1; the marker is drawn only when it is not negative.
     */
    public float progress;

    public TimePicker(Context context) {
        super(context);
        initPaints();
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    // No click callback is defined; the listener is only read.
    public static void notifyTimeClick(TimePicker picker) {
        TimeClickListener listener = picker.timeClickListener;
    }

    public static PickerTimeListener pickerListenerOf(TimePicker picker) {
        return picker.pickerTimeListener;
    }

    public static Mode modeOf(TimePicker picker) {
        return picker.mode;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x;

        // paint gets its stroke width from onLayout, so these lines are drawn as thick bars across
        // the handle row.
        paint.setColor(barColor);
        if (selection != null) {
            // SAVE shades the parts outside the selection, left of start and right of end; DELETE
            // shades the range between the handles.
            if (modeOf(selection.outerPicker()) == Mode.SAVE) {
                x = selection.startHandle.position;
                canvas.drawLine(selection.outerPicker().leftPadding,
                        selection.outerPicker().handleY,
                        x,
                        selection.outerPicker().handleY,
                        selection.outerPicker().paint);
                x = selection.endHandle.position;
                canvas.drawLine(x,
                        selection.outerPicker().handleY,
                        selection.outerPicker().viewWidth - selection.outerPicker().leftPadding,
                        selection.outerPicker().handleY,
                        selection.outerPicker().paint);
            } else if (modeOf(selection.outerPicker()) == Mode.DELETE) {
                canvas.drawLine(selection.startHandle.position,
                        selection.outerPicker().handleY, selection.endHandle.position,
                        selection.outerPicker().handleY, selection.outerPicker().paint);
            }

            // distance is the pixel width of the selection.
            float endX = selection.endHandle.position, startX = selection.startHandle.position;
            float distance = (endX - startX);
            // Labels are centred on textX, so when the handles are closer than 7 units the labels
            // are pushed apart symmetrically, e.g. unit 20 and distance 100 give 140 minimum and
            // offset 20, so the label centres end up 140 apart.
            float minTextSpacing = selection.outerPicker().unit * 7;
            if (distance < minTextSpacing) {
                float offset = (minTextSpacing - distance) / 2;
                selection.startHandle.textX = startX - offset;
                selection.endHandle.textX = endX + offset;
            } else {
                selection.startHandle.textX = startX;
                selection.endHandle.textX = endX;
            }

            // Handles are drawn before the marker, so the text size drawHandle leaves on the
            // shared markerPaint is also used for the marker label.
            Handle.drawHandle(selection.startHandle, canvas);
            Handle.drawHandle(selection.endHandle, canvas);
        }

        if (progress >= 0) {
            // E.g. leftPadding 100, trackWidth 800, progress 0.25 puts the marker at x = 300.
            float left = leftPadding + progress * trackWidth;
            markerPaint.setColor(0xFFFF0000);
            markerPaint.setStrokeWidth(unit * 0.15f);
            float end = getHeight() - bottomPadding - unit / 2;
            if (compact) {
                canvas.drawLine(left, lineTop + unit, left, end, markerPaint);
            } else {
                // The full form splits the line to leave room for the time: segment from lineTop+u
                // to lineTop+3u, text baseline at lineTop+5u, then a segment from lineTop+6u to
                // the bottom.
                float p1 = lineTop + unit;
                float p2 = p1 + unit * 2;
                canvas.drawLine(left, p1, left, p2, markerPaint);
                p1 = p2 + unit * 3;
                canvas.drawLine(left, p1, left, end, markerPaint);
                canvas.drawText(formatTime(progress * totalDuration),
                        left, p2 + unit * 2, markerPaint);
            }
            // A thick stroke with the round cap draws the dot at the lower end of the marker.
            markerPaint.setStrokeWidth(unit);
            canvas.drawPoint(left, end, markerPaint);
        }


    }


    private void setProgressByTouchEvent(float x) {
        // Switches to the full marker with its time label for as long as the touch seeks.
        hideMarkerNow();
        // Maps x onto the track and clamps it, so touches in the padding seek to the very start or
        // end.
        progress = (x - leftPadding) / trackWidth;
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 1) {
            progress = 1;
        }
        invalidate();
        if (seekListener != null) {
            // E.g. progress 0.25 of 1200 seconds reports 300000 ms.
            int millis = (int) (progress * totalDuration * 1000);
            seekListener.onSeek(millis, dragging);
        }
    }

    public final String formatTime(float duration) {
        // Formats as minutes:seconds.tenths, e.g. 75.46 gives min 1, sec 15, tenths 4, so
        // "01:15.4"; minutes are not capped and grow past two digits.
        float seconds = duration % 60;
        int min = (int) (duration / 60);
        int sec = (int) seconds;
        int mill = (int) ((seconds - sec) * 10);
        return String.format("%02d:%02d.%d", min, sec, mill);
    }

    public void scheduleShowMarker() {
        if (handler == null) {
            // Handler with no looper argument binds to the calling thread's looper, so this must
            // run on the UI thread.
            handler = new Handler();
        }
        if (showRunnable == null) {
            showRunnable = () -> {
                compact = true;
                invalidate();
            };
        }
        // Removing before posting restarts the one-second delay, so repeated calls leave only one
        // pending task.
        handler.removeCallbacks(showRunnable);
        handler.postDelayed(showRunnable, 1000);
    }

    public void cancelShowMarker() {
        if (handler != null && showRunnable != null) {
            handler.removeCallbacks(showRunnable);
        }
    }

    public boolean setCurrentPosition(float millis) {
        // Playback updates are ignored while the user drags the marker, and false tells the caller
        // so.
        if (dragging) {
            return false;
        }
        // E.g. 30000 ms of 1200 seconds gives progress 0.025; the value is not clamped.
        progress = millis / 1000f / totalDuration;
        invalidate();
        return true;
    }

    public final void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeJoin(Paint.Join.ROUND);

        markerPaint = new Paint();
        markerPaint.setAntiAlias(true);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setTextAlign(Paint.Align.CENTER);
        markerPaint.setStrokeCap(Paint.Cap.ROUND);
        // The marker starts in its compact form.
        compact = true;
    }

    public void hideMarkerNow() {
        if (handler != null && showRunnable != null) {
            handler.removeCallbacks(showRunnable);
        }
        compact = false;
    }

    public Mode getMode() {
        return mode;
    }

    public float getTotalDuration() {
        return totalDuration;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry is recomputed on every layout, but the Selection is only created once, so
        // handle positions persist across relayouts.
        bottomPadding = getPaddingBottom();
        viewWidth = right - left;
        // E.g. h = 200 gives lineTop 60 and handleY 130, and a bar stroke of 140 minus two units.
        float h = bottom - top - bottomPadding;
        lineTop = h * 0.3f;
        handleY = h * 0.65f;
        // The same padding is kept on both sides, so the track spans viewWidth minus twice this
        // value.
        leftPadding = AppUtils.dp2pxInt(36.0F);
        trackWidth = viewWidth - leftPadding - leftPadding;
        unit = AppUtils.dp2pxInt(8.0F);
        paint.setStrokeWidth(h - lineTop - unit * 2);
        if (selection == null) {
            selection = new Selection(viewWidth, h);
        }
    }

    public void setCurrentTime(long currentTime, boolean toStart) {
        if (selection != null) {
            // Converts milliseconds to a pixel position, then keeps the moved handle at least one
            // pixel inside the other handle.
            float currentPos = currentTime / 1000.0f / totalDuration * trackWidth + leftPadding;
            if (toStart) {
                if (currentPos >= selection.endHandle.position) {
                    currentPos = selection.endHandle.position - 1;
                }
                selection.startHandle.position = currentPos;
            } else {
                if (currentPos <= selection.startHandle.position) {
                    currentPos = selection.startHandle.position + 1;
                }
                selection.endHandle.position = currentPos;
            }
            // Passing -1 as the touch position takes the tap branch only if a pending tap had
            // recorded that same x.
            Selection.notifyChanged(selection, -1);
        }
    }

    public void setMode(Mode mode) {
        // Setting the current mode again skips the redraw.
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        invalidate();
    }

    public void setOnSeekChangeListener(SeekListener listener) {
        this.seekListener = listener;
    }

    public void setOnTimeClickListener(TimeClickListener timeClickListener){
    }

    public void setPickerTimeListener(PickerTimeListener pickerTimeListener) {
        this.pickerTimeListener = pickerTimeListener;
    }

    public void setProgressToEnd() {
        if (selection == null) {
            return;
        }
        // Moves the end handle to the marker only when the marker lies right of the start handle;
        // highlighting end makes the listener report startChanged false.
        float currentPos = trackWidth * progress + leftPadding;
        if (currentPos > selection.startHandle.position) {
            selection.startHandle.highlighted = false;
            selection.endHandle.highlighted = true;
            selection.endHandle.position = currentPos;
            Selection.notifyChanged(selection, -1);
        }
    }

    public void setProgressToStart() {
        if (selection == null) {
            return;
        }
        float currentPos = trackWidth * progress + leftPadding;
        // Mirror of setProgressToEnd: the start handle jumps to the marker only when it lies left
        // of the end handle.
        if (currentPos < selection.endHandle.position) {
            selection.startHandle.highlighted = true;
            selection.endHandle.highlighted = false;
            selection.startHandle.position = currentPos;
            Selection.notifyChanged(selection, -1);
        }
    }

    public void setSeekAble(boolean seekable) {
        this.seekable = seekable;
    }

    public void setTotalDuration(float totalDuration) {
        this.totalDuration = totalDuration;
        invalidate();
        // Handle pixels stay put while their times scale with the new duration, so the times are
        // reported again, but only after layout and when a handle is highlighted.
        if (pickerTimeListener != null && trackWidth > 0
                && selection != null
                && (selection.startHandle.highlighted || selection.endHandle.highlighted)) {
            pickerTimeListener.onPickerTimeChanged(
                    (selection.startHandle.position - leftPadding) / trackWidth * totalDuration,
                    (selection.endHandle.position - leftPadding) / trackWidth * totalDuration,
                    selection.startHandle.highlighted);
        }
    }

    public interface TimeClickListener {

    }

    public enum Mode {
        SAVE,
        DELETE
    }

    public TimeClickListener timeClickListener;
    public PickerTimeListener pickerTimeListener;

    public interface PickerTimeListener {
        void onPickerTimeChanged(float startTime, float endTime, boolean startChanged);
    }

    public interface SeekListener {
        void onSeek(int millis, boolean dragging);
    }


    public class Selection {

        /**
         * Field initializers create both handles before this body runs; leftPadding and unit are
         * read here, so the Selection must be built after onLayout sets them. It starts spanning
         * the whole track with the start handle highlighted.
         */
        public Selection(int w, float h) {
            endHandle.bottom = h;
            startHandle.bottom = h;
            startHandle.position = leftPadding;
            endHandle.position = w - startHandle.position;
            startHandle.highlighted = true;
            minGap = unit * 0.25f;
        }

        public Handle startHandle = new Handle();
        public Handle endHandle = new Handle();
        /**
         * Handle position at touch-down; a move places the handle at dragStart plus the finger's
         * offset from touchOffset.
         */
        public float dragStart;
        public boolean startHandleActive;

        /**
         * Minimum gap between handles
         */
        public float minGap;
        /**
         * touchOffset is the touch-down x clamped to the track; lastTouchX is the raw x of a
         * touch-down on a label; pendingTap marks such a touch as a possible tap.
         */
        public float touchOffset;
        public float lastTouchX;
        public boolean pendingTap;

        public static void notifyChanged(Selection selection, float touchX) {

            // A release at the same x as a label touch-down counts as a tap; anything else reports
            // both handle times in seconds, e.g. start 300 with leftPadding 100, trackWidth 800
            // and 1200 seconds reports 300.
            if (selection.pendingTap && selection.lastTouchX == touchX) {
                selection.pendingTap = false;
                notifyTimeClick(selection.outerPicker());
            } else {
                TimePicker picker = selection.outerPicker();
                if (picker.pickerTimeListener != null
                        && (selection.startHandle.highlighted || selection.endHandle.highlighted)) {
                    picker.pickerTimeListener.onPickerTimeChanged(
                            (selection.startHandle.position - picker.leftPadding) / picker.trackWidth * picker.totalDuration,
                            (selection.endHandle.position - picker.leftPadding) / picker.trackWidth * picker.totalDuration,
                            selection.startHandle.highlighted);
                }
            }

            // Redraws in both branches, including when no listener is set.
            selection.outerPicker().invalidate();
        }

        private TimePicker outerPicker() {
            return TimePicker.this;
        }
    }

    public class Handle {

        /**
         * position is the handle's pixel x; textX is its label centre, recomputed in onDraw;
         * bottom is the layout height passed to Selection.
         */
        public float position, textX;
        public float bottom;
        public boolean highlighted;

        public static void drawHandle(Handle handle, Canvas canvas) {
            // Draws a vertical line from just below lineTop to near the bottom, unit-wide round
            // dots at both ends, and the handle's time underlined above lineTop, coloured by
            // whether it is highlighted.
            float stroke = handle.outerPicker().unit * 0.25f;
            float offset = handle.outerPicker().unit * 0.5f;

            handle.outerPicker().markerPaint.setStrokeWidth(stroke);
            handle.outerPicker().markerPaint.setColor(
                    handle.highlighted ? handle.outerPicker().selectedColor
                            : handle.outerPicker().unselectedColor);
            float x = handle.position;
            canvas.drawLine(x,
                    handle.outerPicker().lineTop + offset,
                    x,
                    handle.bottom - 2,
                    handle.outerPicker().markerPaint
            );
            handle.outerPicker().markerPaint.setStrokeWidth(handle.outerPicker().unit);
            canvas.drawPoint(x, handle.outerPicker().lineTop + offset, handle.outerPicker().markerPaint);
            canvas.drawPoint(x, handle.bottom - offset, handle.outerPicker().markerPaint);
            handle.outerPicker().markerPaint.setStrokeWidth(stroke);
            handle.outerPicker().markerPaint.setTextSize(handle.outerPicker().unit * 2);
            int flag = handle.outerPicker().markerPaint.getFlags();
            handle.outerPicker().markerPaint.setFlags(flag | Paint.UNDERLINE_TEXT_FLAG);
            canvas.drawText(handle.outerPicker().formatTime((handle.position - handle.outerPicker().leftPadding)
                            / handle.outerPicker().trackWidth * handle.outerPicker().totalDuration),
                    handle.textX,
                    handle.outerPicker().lineTop - handle.outerPicker().unit * 0.8f,
                    handle.outerPicker().markerPaint);
            // Restores the flags so the underline does not carry over to the marker label drawn
            // later with the same paint.
            handle.outerPicker().markerPaint.setFlags(flag);
        }

        private TimePicker outerPicker() {
            return TimePicker.this;
        }
    }

    public int selectedColor = 0xFF00AFFE;
    public int unselectedColor = 0xFF999999;

    public Mode mode = Mode.SAVE;
    public Selection selection;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        if (action == MotionEvent.ACTION_DOWN) {
            boolean dragHead = false;
            float y = event.getY();
            // A touch below the label row within one unit of the marker starts a marker drag; the
            // parent is then told not to intercept so scrolling containers do not take the
            // gesture.
            if (seekable && y > unit * 3 && Math.abs(leftPadding + progress * trackWidth - x) < unit) {
                dragging = true;
                dragHead = true;
            }
            if (dragHead) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            // Each touch-down clears any earlier pending tap.
            selection.pendingTap = false;
            float left = leftPadding;
            float right = selection.outerPicker().viewWidth - leftPadding;
            float touchX = x;
            if (touchX < left) {
                touchX = left;
            } else if (touchX > right) {
                touchX = right;
            }
            selection.touchOffset = touchX;
            float u = selection.outerPicker().unit;
            boolean handled = false;
            // The top band of 3 units is the label row: a touch within 5 units of a label centre
            // selects that handle and marks a pending tap, the start label winning if both are in
            // range.
            if (y < u * 3) {
                float d = u * 5;
                if (Math.abs(selection.startHandle.textX - x) < d) {
                    handled = true;
                    selection.lastTouchX = x;
                    selection.startHandleActive = true;
                    selection.startHandle.highlighted = true;
                    selection.dragStart = selection.startHandle.position;
                    selection.endHandle.highlighted = false;
                } else if (Math.abs(selection.endHandle.textX - x) < d) {
                    handled = true;
                    selection.lastTouchX = x;
                    selection.startHandleActive = false;
                    selection.endHandle.highlighted = true;
                    selection.dragStart = selection.endHandle.position;
                    selection.startHandle.highlighted = false;
                }
                selection.pendingTap = handled;
            }
            if (!handled) {
                // Otherwise a touch left of start+30px or right of end-30px selects that handle,
                // start checked first; touches between fall through to seeking or the default
                // handling.
                if (x < selection.startHandle.position + 30) {
                    handled = true;
                    selection.startHandle.highlighted = true;
                    selection.dragStart = selection.startHandle.position;
                    selection.endHandle.highlighted = false;
                } else if (x > selection.endHandle.position - 30) {
                    handled = true;
                    selection.endHandle.highlighted = true;
                    selection.dragStart = selection.endHandle.position;
                    selection.startHandle.highlighted = false;
                }
            }
            if (handled) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            if (!seekable) {
                return super.onTouchEvent(event);
            }
            // Falls through to setProgressByTouchEvent below, so a tap in the middle of a seekable
            // track seeks immediately.
            dragging = true;
        } else if (MotionEvent.ACTION_MOVE == action) {
            if (!dragging) {
                boolean handled = true;
                // A move at the exact x recorded at a label touch-down changes nothing, so the
                // release can still count as a tap.
                if (selection.lastTouchX != x) {
                    if (selection.startHandle.highlighted) {
                        // E.g. dragStart 300, touchOffset 310 and x 360 give 350, then clamped to
                        // stay minGap left of the end handle and inside the track.
                        float newPosition = selection.dragStart + x - selection.touchOffset;
                        float limit = selection.endHandle.position - selection.minGap;
                        if (newPosition > limit) {
                            newPosition = limit;
                        }
                        limit = selection.outerPicker().leftPadding;
                        if (newPosition < limit) {
                            newPosition = limit;
                        }
                        selection.startHandle.position = newPosition;
                        selection.outerPicker().invalidate();
                    } else if (selection.endHandle.highlighted) {
                        float newPosition = selection.dragStart + x - selection.touchOffset;
                        float limit = selection.startHandle.position + selection.minGap;
                        if (newPosition < limit) {
                            newPosition = limit;
                        }
                        limit = selection.outerPicker().viewWidth - selection.outerPicker().leftPadding;
                        if (newPosition > limit) {
                            newPosition = limit;
                        }
                        selection.endHandle.position = newPosition;
                        selection.outerPicker().invalidate();
                    } else {
                        handled = false;
                    }
                }
                if (handled) {
                    invalidate();
                    return true;
                }
                return super.onTouchEvent(event);
            }
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            // Ending a marker drag schedules the compact marker and sends a final seek; ending any
            // other gesture reports the handle change or a label tap.
            if (dragging) {
                scheduleShowMarker();
                dragging = false;
                invalidate();
                if (seekListener != null) {
                    int millis = (int) (progress * totalDuration * 1000);
                    // dragging was cleared first, so listeners get dragging false for the final
                    // seek.
                    seekListener.onSeek(millis, dragging);
                }
            } else {
                Selection.notifyChanged(selection, x);
            }
            return true;
        } else {
            // All other actions are consumed without effect.
            return true;
        }
        // Reached by a seekable touch-down outside the handles and by moves during a marker drag.
        setProgressByTouchEvent(x);
        return true;
    }
}
