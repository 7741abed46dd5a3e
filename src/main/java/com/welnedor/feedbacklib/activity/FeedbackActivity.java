/*
 * Form for sending new feedback: text, contact, a category radio group built from a string array,
 * picked pictures and an optional log file. onClick either validates and submits through a
 * FeedbackSubmitter, or opens a PicturePicker whose result comes back through onActivityResult and
 * then addPicture. The submitter calls back into onResult, which closes the progress dialog and
 * either opens MessageActivity with the new conversation or shows a retry toast. picturePaths is
 * the shared list behind both the thumbnails and the preview screen.
 */
package com.welnedor.feedbacklib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.welnedor.feedbacklib.R;

import app.feedback.FeedbackManager;
import app.feedback.client.FeedbackSubmitter;
import app.feedback.client.ResultCallback;
import app.feedback.model.Conversation;
import app.feedback.model.FeedbackCategory;
import app.media.PicturePicker;
import app.feedback.ui.FeedbackCloseListener;
import app.feedback.ui.FeedbackSubmitListener;
import app.feedback.ui.FeedbackTypeListener;

import java.io.File;
import java.util.ArrayList;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener,
        ResultCallback<Conversation> {

    // 显示用户联系方式
    public EditText contactInput;
    // 输入意见或建议
    public EditText contentInput;
    // 显示图片容器
    public LinearLayout pictureContainer;
    // 反馈类型，点击事件由单独的类处理
    public RadioGroup categoryGroup;
    // 勾选时附加调试文件
    public AppCompatCheckBox attachFileCheckBox;
    //  用于提交反馈
    public FeedbackSubmitter submitter;
    // 已选择的图片路径
    public ArrayList<String> picturePaths;
    /**
     * Created lazily on the first add-picture click and then reused, so onActivityResult forwards
     * only after that click.
     */
    public PicturePicker picturePicker;
    // 当前选中的反馈类型
    public int categoryId;
    /**
     * Built once on the first submit and reused on later submits.
     */
    public AlertDialog progressDialog;
    // 点击已添加的图片时打开预览
    public View.OnClickListener pictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag set in addPicture holds the path. indexOf gives the first match, so a path
            // added twice always previews from its first position.
            String picturePath = (String) view.getTag();
            int index = FeedbackActivity.this.picturePaths.indexOf(picturePath);
            FeedbackActivity activity = FeedbackActivity.this;
            PreviewPictureActivity.startWithIndex(activity, activity.picturePaths, index);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new FeedbackCloseListener(this));
        setTitle(R.string.app_name);
        // 意见描述输入框
        contentInput = findViewById(R.id.et_content);
        // 联系方式输入框
        contactInput = findViewById(R.id.et_contact);
        // 图片容器
        pictureContainer = findViewById(R.id.ll_pictures);
        // 反馈类型选择框，点击事件由独立的类来处理
        categoryGroup = findViewById(R.id.rg_category);
        // 附加应用状态信息
        attachFileCheckBox = findViewById(R.id.checkbox);

        // 添加图片按钮和提交按钮
        findViewById(R.id.ic_add).setOnClickListener(this);
        // Both buttons share this activity's onClick, which branches on the view id.
        findViewById(R.id.btn_submit).setOnClickListener(this);

        // 初始化反馈提交器
        submitter = new FeedbackSubmitter();
        // Submit results arrive in onResult on this activity.
        submitter.callback = this;
        // 存放选择的图片地址
        picturePaths = new ArrayList<>();

        // Category ids are 1-based positions in the array. With three strings, the ids are 1, 2
        // and 3, and each also becomes its radio button's view id.
        String[] categories = getResources().getStringArray(R.array.feedback_category);
        ArrayList<FeedbackCategory> cats = new ArrayList<FeedbackCategory>(categories.length);
        for (int i = 0; i < categories.length; i++) {
            FeedbackCategory category = new FeedbackCategory();
            category.id = i + 1;
            category.text = categories[i];
            cats.add(category);
        }

        int identifier = getResources().getIdentifier("app_name", "string", getPackageName());
        if (identifier != 0) {
            getString(identifier);
        }
        // 生成反馈类型选框
        if (cats.size() > 0) {
            // Any buttons from the layout are replaced, but only when the array is non-empty;
            // otherwise the layout's group is left as is.
            categoryGroup.removeAllViews();
            for (FeedbackCategory category : cats) {
                RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.layout_category_item, categoryGroup, false);
                radioButton.setText(category.text);
                radioButton.setId(category.id);
                categoryGroup.addView(radioButton);
            }
            // The listener is attached before check() because check() fires the change listener,
            // so the first category's selection reaches it as well.
            categoryGroup.setOnCheckedChangeListener(new FeedbackTypeListener(this));
            categoryGroup.check(cats.get(0).id);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 处理提交
        if (R.id.btn_submit == id) {
            String input = contentInput.getText().toString();
            // Shorter text only shows a toast, and nothing is submitted.
            if (input.length() < FeedbackManager.getInstance().minContentLength) {
                Toast.makeText(getApplicationContext(), String.format(getString(R.string.feedback_content_limit),
                        FeedbackManager.getInstance().minContentLength), Toast.LENGTH_LONG).show();
                return;
            }
            // pictures stays null only if picturePaths is null. With no pictures picked, an empty
            // list is passed.
            ArrayList<File> pictures = null;
            if (picturePaths != null) {
                pictures = new ArrayList<>(picturePaths.size());
                for (String picturePath : picturePaths) {
                    pictures.add(new File(picturePath));
                }
            }
            // Unchecked means no file, so debugFile stays null.
            File debugFile = null;
            if (attachFileCheckBox.isChecked()) {
                debugFile = FeedbackManager.getInstance().logFile;
            }
            // 开始弹出显示等待的对话框
            if (progressDialog == null) {
                // A 30dp padding is turned into pixels. On a 2.0 density screen that is 60 px on
                // each side.
                int padding = (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
                ProgressBar progressView = new ProgressBar(this);
                progressView.setPadding(padding, padding, padding, padding);
                // The dialog is not cancelable, so it stays up until onResult dismisses it.
                progressDialog = new AlertDialog.Builder(this)
                        .setView(progressView).setCancelable(false).create();
            }
            progressDialog.show();
            // categoryId is whatever the category listener last stored. The reply comes back in
            // onResult.
            submitter.submit(categoryId, input, contactInput.getText().toString(), pictures,
                    debugFile);
        } // 添加图片
        else if (R.id.ic_add == id) {
            // If maxPictures is 3 and three paths are already held, only the toast is shown and
            // the gallery is not opened.
            int limit = FeedbackManager.getInstance().maxPictures;
            if (picturePaths.size() >= limit) {
                Toast.makeText(getApplicationContext(), String.format(getString(R.string.feedback_picture_limit), limit), Toast.LENGTH_LONG).show();
                return;
            }
            if (picturePicker == null) {
                picturePicker = new PicturePicker(this);
                picturePicker.callback = new FeedbackSubmitListener(this);
            }
            picturePicker.openGallery();
        }


    }

    // 添加选择的文件到反馈界面
    public final void addPicture(String picturePath) {
        // A null path is ignored, so the list and the thumbnails stay in step.
        if (picturePath != null) {
            picturePaths.add(picturePath);
            ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(R.layout.layout_picture_item, pictureContainer, false);
            Glide.with(this).load(picturePath).into(imageView);
            imageView.setTag(picturePath);
            pictureContainer.addView(imageView);
            // The shared listener reads the path back from the tag, so one listener serves every
            // thumbnail.
            imageView.setOnClickListener(pictureClickListener);
        }
    }

    /**
     * Static entry point that only forwards to addPicture on the given activity.
     */
    public static void onPicturePicked(FeedbackActivity activity, String picturePath) {
        activity.addPicture(picturePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before any picker exists are only handled by the superclass.
        if (picturePicker != null) {
            picturePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResult(Conversation data) {
        // The dialog is touched only while the activity is still alive. The success or failure
        // handling below runs either way.
        if (!(isFinishing() || isDestroyed())) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        // A non-null conversation means success. This screen is replaced by the message thread,
        // and null shows the retry toast.
        if (data != null) {
            MessageActivity.start(this, data);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.fail_retry), Toast.LENGTH_LONG).show();
        }

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.history, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // FeedbackManager.reset() runs after the superclass teardown each time this screen is
        // destroyed.
        FeedbackManager.getInstance().reset();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item opens the history list; the item is not checked.
        startActivity(new Intent(this, ConversationActivity.class));
        return true;
    }

}
