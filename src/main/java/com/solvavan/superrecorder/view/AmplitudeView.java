/*
 * Scrolling bar meter for live recording levels. Callers feed raw peaks through addAmplitude. A
 * ticker posted every 30 ms folds the highest peak of each 160 ms slot into a ring buffer that
 * onLayout sizes from the view width, and it scrolls the view with elapsed time so bars slide
 * smoothly between slots. onDraw paints the buffer from oldest to newest as round-capped vertical
 * lines, scaled by setMaxLevel. If the buffer does not exist yet, start waits for the first
 * layout.
 */
package com.solvavan.superrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;

import app.media.wave.WaveBuffer;

public class AmplitudeView extends View {

    public Handler handler;
    /**
     * Length of one bar slot in milliseconds; the view scrolls one barSpacing per interval.
     */
    private static final long MIN_INTERVAL=160;
    public Paint paint;

    public int barCount;
    public int centerY;
    public WaveBuffer sampleBuffer;
    public float barSpacing;
    public int leftPadding;

    public int lastSlot;
    public short currentPeak;
    public short maxLevel;
    public float maxHeight;
    public float levelScale;

    public float scrollOffset;
    public long startTime;
    public boolean pendingStart;
    public boolean running;

    public AmplitudeView(Context context) {
        super(context);
        init();
    }

    public AmplitudeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AmplitudeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        barSpacing=AppUtils.dp2px(4);

        paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.colorMainContent));
        // Stroke width is two fifths of the spacing, which leaves gaps between the round-capped
        // bars.
        paint.setStrokeWidth(barSpacing/5*2);

        // Handler bound to the looper of the thread that constructs the view; the ticker runs
        // there.
        handler=new Handler();

    }

    public void addAmplitude(short amplitude) {
        // Keeps only the largest value seen since the ticker last stored a bar.
        if (amplitude> currentPeak)
            currentPeak = amplitude;
    }

    public void stop() {
        // Unlike reset, this leaves running set and the samples in place, so the last frame keeps
        // being drawn.
        handler.removeCallbacks(ticker);
    }

    public void reset() {
        handler.removeCallbacks(ticker);
        // Clearing running makes onDraw paint nothing until start is called again.
        running=false;
        if(sampleBuffer!=null) {
            for (int i = 0; i< sampleBuffer.capacity; i++) {
                sampleBuffer.samples[i] = 0;
            }
        }
        invalidate();
    }

    public Runnable ticker=new Runnable() {
        @Override
        public void run() {

            long time=System.currentTimeMillis()-startTime;
            // Example: 500 ms after start gives slot 3 (500/160 truncated), and a bar is stored
            // the first time each new slot is seen.
            int slot= (int) (time/MIN_INTERVAL);
            if(lastSlot != slot) {
                lastSlot = slot;
                // Writes at count and wraps to 0 at capacity, so count always points at the oldest
                // bar, which onDraw reads first.
                sampleBuffer.samples[sampleBuffer.count++]= currentPeak;
                if(sampleBuffer.count == sampleBuffer.capacity) {
                    sampleBuffer.count = 0;
                }
                currentPeak=0;
                // Bars start at whole slots, while scrollTo below moves by exact elapsed time. At
                // 500 ms that is 3 spacings against 3.125, so the bars drift left by a fraction of
                // a bar between slots instead of jumping.
                scrollOffset=lastSlot*barSpacing;
            }
            invalidate();
            scrollTo((int)(time*barSpacing/MIN_INTERVAL), 0);

            // Reposts itself every 30 ms until stop or reset removes it.
            handler.postDelayed(ticker, 30);
        }
    };

    public void start() {
        if(sampleBuffer == null) {
            // With no buffer there is nowhere to store bars yet; onLayout calls start again once
            // it has created one.
            pendingStart = true;
            return;
        }

        running=true;
        startTime=System.currentTimeMillis();
        handler.post(ticker);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int viewWidth = right - left;

        int h=bottom-top-getPaddingTop()-getPaddingBottom();

        leftPadding=getPaddingStart();
        centerY=h/2+getPaddingTop();
        maxHeight=h*0.8f;

        // Rounds to the nearest whole bar: for example, 400 px of content with 12 px spacing gives
        // 33.8 truncated to 33, and the buffer holds barCount + 1 bars, the number onDraw paints.
        barCount = (int)((viewWidth - getPaddingStart() - getPaddingEnd())/barSpacing +0.5f);
        if(maxLevel > 0)
            levelScale = maxHeight/maxLevel;
        else
            levelScale = 1;

        if(sampleBuffer == null){
            sampleBuffer =new WaveBuffer(barCount+1);
            if(pendingStart) {
                pendingStart = false;
                start();
            }
        } else if(barCount+1 != sampleBuffer.capacity) {
            // A size change discards the old history rather than copying it.
            sampleBuffer.count = 0;
            sampleBuffer.capacity = barCount+1;
            sampleBuffer.samples = new short[sampleBuffer.capacity];
        }

    }

    public void setMaxLevel(short maxLevel) {
        this.maxLevel = maxLevel;
        // maxHeight is 0 until the first layout, so a level set earlier yields a scale of 0 until
        // onLayout recomputes it.
        if(this.maxLevel > 0)
            levelScale = maxHeight/this.maxLevel;
        else
            levelScale = 1;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(running) {
            float startX = leftPadding + scrollOffset;
            float x;
            float y;
            float amplitude;
            int sampleSize=sampleBuffer.samples.length;
            for (int i = 0; i < barCount+1; i++) {
                x = i * barSpacing + startX;
                // Index count + i walks the ring from the oldest bar to the newest.
                y = sampleBuffer.samples[(sampleBuffer.count+i)%sampleSize];
                // Half the bar height; adding levelScale keeps silent slots as a short stub.
                // Example: maxLevel 100 and maxHeight 80 give a scale of 0.8, so a peak of 100
                // reaches 40.4 px above and below centerY.
                amplitude = (y*levelScale+levelScale)/2;
                canvas.drawLine(x, centerY -amplitude, x, centerY +amplitude, paint);
            }

        }

    }
}
