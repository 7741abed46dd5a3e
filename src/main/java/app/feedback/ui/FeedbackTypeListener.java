/*
 * Records the checked radio button's view id as the activity's categoryId; Android passes -1 when
 * the group's selection is cleared.
 */
package app.feedback.ui;

import android.widget.RadioGroup;

import com.welnedor.feedbacklib.activity.FeedbackActivity;

public class FeedbackTypeListener implements RadioGroup.OnCheckedChangeListener {
    public final FeedbackActivity activity;

    public FeedbackTypeListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.categoryId = checkedId;
    }
}
