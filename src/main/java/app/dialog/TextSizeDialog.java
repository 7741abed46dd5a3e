/*
 * Text-scale dialog whose content is a TextSeekBar with 11 steps. Each step maps to a scale of 0.5
 * + 0.25 × progress, shown as the bar's text, and the current scale is the result.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.solvavan.superrecorder.view.TextSeekBar;

import app.util.AppUtils;

public class TextSizeDialog extends BaseDialog {
    public float scale;

    public TextSizeDialog(Activity activity, float scale) {
        super(activity);
        this.scale = scale;
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public CharSequence getMessage() {
        return null;
    }

    @Override
    public void onDismissed(DialogInterface dialog) {
    }

    @Override
    public View createContentView() {
        int padding = AppUtils.dp2pxInt(12.0F);
        TextSeekBar seekBar = new TextSeekBar(activity);
        seekBar.setPadding(padding, padding, padding, padding);
        seekBar.setMax(10);
        seekBar.setOnTextSeekBarChangeListener((bar, progress, fromUser) -> {
            // Progress 0 to 10 gives 0.5 to 3.0; progress 4, for example, gives 1.5 and the label
            // "x1.5".
            this.scale = 0.5f + progress * 0.25f;
            return "x" + scale;
        });
        // The reverse of the mapping above, with the cast rounding down; scale 1.0 gives 4 - 2 =
        // 2, and 1.3 gives 5 - 2 = 3, which reads back as 1.25.
        seekBar.setProgress((int) (scale / 0.25f) - 2);
        return seekBar;
    }

    @Override
    public Object getResult() {
        return scale;
    }
}
