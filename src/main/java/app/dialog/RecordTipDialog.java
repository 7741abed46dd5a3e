/*
 * Tip dialog that the user cannot cancel, whose inflated view has an action icon pulsing in scale
 * for as long as the dialog is up. It has no title, message, negative text or result, and stops
 * the pulse on dismissal.
 */
package app.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.jkeasyvoice.recorder.R;

public class RecordTipDialog extends BaseDialog {
    /**
     * Created and started only once per dialog object and cancelled in onDismissed.
     */
    public ValueAnimator pulseAnimator;

    public RecordTipDialog(Activity context) {
        super(context);
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void onDismissed(DialogInterface dialog) {
        // Checking isStarted skips the cancel when the animator was never built or has already
        // stopped.
        if (pulseAnimator != null && pulseAnimator.isStarted()) {
            pulseAnimator.cancel();
        }
    }

    @Override
    public View createContentView() {
        View view = inflateView(R.layout.dialog_record_screen_tip);
        View pulseView = view.findViewById(R.id.ic_action);
        if (pulseAnimator == null) {
            pulseAnimator = new ValueAnimator();
            // Scales from 1 to 0.8 over 500 ms and back again, repeating with no end until it is
            // cancelled.
            pulseAnimator.setFloatValues(1f, 0.8f);
            pulseAnimator.setDuration(500);
            pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.addUpdateListener(animator -> {
                float value = (float) animator.getAnimatedValue();
                // Both axes use the same value, so the icon shrinks and grows evenly about its
                // pivot.
                pulseView.setScaleX(value);
                pulseView.setScaleY(value);
            });
            pulseAnimator.start();
        }
        return view;
    }

    @Override
    public int getNegativeButtonText() {
        return -1;
    }

    @Override
    public CharSequence getMessage() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public Object getResult() {
        return null;
    }
}
