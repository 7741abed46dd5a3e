/*
 * Full-screen pager for a list of picture paths. A horizontal RecyclerView with a PagerSnapHelper
 * shows one picture per page. The paths and a start index come in as intent extras from start or
 * startWithIndex. If the list is missing or empty, the activity closes at once.
 */
package com.welnedor.feedbacklib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.welnedor.feedbacklib.R;

import app.feedback.adapter.ClickableAdapter;
import app.feedback.adapter.PreviewPictureAdapter;
import app.feedback.ui.PreviewCloseListener;

import java.util.ArrayList;

public class PreviewPictureActivity extends BaseActivity {
    public RecyclerView pictureList;

    /**
     * A single path is wrapped in a one-item list that opens at index 0.
     */
    public static void start(Activity context, String imagePath) {
        ArrayList<String> imagePaths = new ArrayList<>();
        imagePaths.add(imagePath);
        startWithIndex(context, imagePaths, 0);
    }

    /**
     * Extras use the "image_path" and "image_index" keys that onCreate reads back.
     */
    public static void startWithIndex(Activity context, ArrayList<String> imagePath, int defaultIndex) {
        Intent intent = new Intent(context, PreviewPictureActivity.class);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("image_index", defaultIndex);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_picture);
        pictureList = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pictureList.setLayoutManager(layoutManager);
        // 横向翻页时对齐到单张图片
        new PagerSnapHelper().attachToRecyclerView(pictureList);
        ArrayList<String> imagePath = getIntent().getStringArrayListExtra("image_path");
        // A missing index falls back to the first picture.
        int defaultIndex = getIntent().getIntExtra("image_index", 0);
        if (imagePath == null || imagePath.size() == 0) {
            finish();
        } else {
            ClickableAdapter adapter = new PreviewPictureAdapter(imagePath);
            pictureList.setAdapter(adapter);
            // defaultIndex is passed as is. FeedbackActivity supplies the indexOf result of a
            // tapped thumbnail.
            pictureList.scrollToPosition(defaultIndex);
            // Item clicks on the adapter go to a PreviewCloseListener bound to this activity.
            adapter.listener = new PreviewCloseListener(this);
        }
    }

}
