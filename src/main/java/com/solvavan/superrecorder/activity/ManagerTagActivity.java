/*
 * Lists the tags held by the TagManager singleton and adds new ones through a name dialog. The
 * screen joins the manager's listeners on creation and leaves them on destroy. Each count change
 * the manager reports redraws the whole list, so an added or deleted tag shows up without any
 * other refresh here.
 */
package com.solvavan.superrecorder.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.view.LinearLayoutManagerWrapper;

import app.adapter.TagAdapter;
import app.data.TagManager;
import app.dialog.DialogCallback;
import app.dialog.EditTextDialog;
import app.util.AppUtils;

/**
 * The tags: a row's menu renames or deletes its tag (TagAdapter), the button below the list adds
 * one. Opened from the settings icon of TagSelectDialog.
 */
public class ManagerTagActivity extends BaseActivity implements TagManager.TagListener {
    public TagAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_tag);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        setTitle(R.string.setting);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        adapter = new TagAdapter(this);
        recyclerView.setAdapter(adapter);
        // This is registered after the adapter exists, because onCountChanged calls
        // notifyDataSetChanged on it.
        TagManager.getInstance().listeners.add(this);

        findViewById(R.id.tv_add).setOnClickListener(v -> {
            // The dialog starts empty under the new-tag title. It is shown directly rather than
            // through showDialog, so it is not in the list this screen dismisses on destroy.
            EditTextDialog dialog = new EditTextDialog(this, AppUtils.getStringRes(R.string.new_tag), "");
            dialog.callback = new DialogCallback() {
                @Override
                public void onPositive(Object name) {
                    // addTag refuses an empty name; the list follows through onCountChanged.
                    if (TagManager.getInstance().addTag((String) name) == null) {
                        // A null result means no tag was added, and the user sees the empty-name
                        // message.
                        AppUtils.showToastRes(R.string.dialog_rename_edit_null);
                    }
                }

                @Override
                public void onNegative() {
                }
            };
            dialog.show();
        });
    }

    @Override
    public void onCountChanged(int count) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this removal the singleton would keep calling the adapter of a destroyed screen.
        TagManager.getInstance().listeners.remove(this);
    }
}
