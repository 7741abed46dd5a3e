/*
 * Lists the tags held by the TagManager singleton. Tapping a row opens a popup anchored on its
 * more icon with delete and rename. Rename opens an EditTextDialog whose TagRenameCallback updates
 * the tag at that position. Delete removes the tag from the manager's list and name map, queues
 * message 2 to the manager on the worker, tells listeners the count changed, and then animates the
 * row away.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.widget.PopupMenu;

import com.jkeasyvoice.recorder.R;

import app.util.AppUtils;

import app.data.TagManager;
import app.dialog.BaseDialog;
import app.dialog.EditTextDialog;
import app.net.MessageDispatcher;

/**
 * 标签管理的Adapter
 */
public class TagAdapter extends RemovableAdapter {

    public Activity activity;
    public TagManager tagManager;

    public TagAdapter(Activity activity) {
        this.activity = activity;
        tagManager = TagManager.getInstance();
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared tag list, so a tag must be removed from it before
        // removeItem is called.
        return tagManager.tags.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TagHolder tagHolder = (TagHolder) holder;
        final TagManager.Tag tag = tagManager.tags.get(position);
        tagHolder.nameView.setText(tag.name);
        tagHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(activity, tagHolder.moreButton);
                // Item id 1 is delete and id 0 is rename; the switch below relies on these ids.
                popupMenu.getMenu().add(0, 1, 0, R.string.delete);
                popupMenu.getMenu().add(0, 0, 0, R.string.rename_title);

                popupMenu.setOnMenuItemClickListener((MenuItem item) -> {
                    switch (item.getItemId()) {
                        case 0: {
                            BaseDialog rename = new EditTextDialog(activity, AppUtils.getStringRes(R.string.rename_title), tag.name);
                            // The callback keeps the bind-time position and later edits the tag at
                            // that index.
                            rename.callback = new TagRenameCallback(TagAdapter.this, position);
                            rename.show();
                        }
                        break;
                        case 1: {
                            TagManager manager = TagManager.getInstance();
                            // position was captured at bind; removeItem's range change rebinds the
                            // later rows, so their listeners get the shifted indices.
                            TagManager.Tag removed = manager.tags.remove(position);
                            if (removed != null) {
                                // The name map is keyed by tag id and is kept in step with the
                                // list.
                                manager.tagNames.remove(removed.id);
                            }
                            // The same message code 2 is queued after a rename.
                            MessageDispatcher.postEmptyToWorker(manager, 2);
                            manager.notifyCountChanged();
                            // Runs after the list shrank, so getItemCount already reflects the
                            // removal.
                            removeItem(position);
                        }
                        break;
                    }

                    return true;
                });
                popupMenu.show();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new TagHolder(inflater.inflate(R.layout.layout_manager_tag_item, parent, false));
    }

    public static class TagHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView moreButton;

        public TagHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_tag);
            moreButton = itemView.findViewById(R.id.ic_more);
        }
    }
}
