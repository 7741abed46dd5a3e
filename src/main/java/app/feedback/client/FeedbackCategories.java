/*
 * Builds the feedback categories from a string array resource, numbering them from 1 in array
 * order, and maps a category id back to its text.
 */
package app.feedback.client;

import android.content.Context;

import com.welnedor.feedbacklib.R;

import java.util.ArrayList;

import app.feedback.model.FeedbackCategory;

public class FeedbackCategories {

    // 反馈分类，来自strings.xml里定义的array

    public ArrayList<FeedbackCategory> categories;
    public String appName;

    public FeedbackCategories(Context ctx) {
        String[] rawCategories = ctx.getResources().getStringArray(R.array.feedback_category);
        categories = new ArrayList<>(rawCategories.length);
        for (int i = 0; i < rawCategories.length; i++) {
            FeedbackCategory category = new FeedbackCategory();
            category.id =i + 1;
            category.text = rawCategories[i];
            categories.add(category);
        }

        // An id with no matching category, such as 0 or one past the array length, falls back to
        // the app's name, or to an empty string when no app_name resource exists.
        int nameId = ctx.getResources().getIdentifier("app_name", "string", ctx.getPackageName());
        appName = nameId == 0 ? "" : ctx.getString(nameId);
    }

    public String getCategoryName(int category) {
        for (FeedbackCategory c : categories) {
            if (category == c.id) {
                return c.text;
            }
        }
        return appName;
    }
}
