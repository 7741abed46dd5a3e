/*
 * Forwards a click on a popup item to the activity's own click handler, as if the stored view had
 * been clicked rather than the tapped one. The action popup is dismissed first.
 */
package app.listener;

import android.view.View;
import android.widget.PopupWindow;

import com.solvavan.superrecorder.activity.MyAudioActivity;

public class PopupClickListener implements View.OnClickListener {
    public final MyAudioActivity activity;
    public final View view;

    public PopupClickListener(MyAudioActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        PopupWindow window = activity.actionPopup;
        if (window != null)
            window.dismiss();
        activity.onClick(view);
    }
}
