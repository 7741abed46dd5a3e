/*
 * Shows the text of each speech segment in the list handed to the constructor, keeping that list
 * by reference. When showRenameIcon is set, each row's rename icon reports action 4097 with its
 * position to listener. Otherwise the icon is hidden when the holder is created.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jkeasyvoice.recorder.R;

import app.util.pair.IntPairCheck;
import app.data.sign.SpeechSegment;

import java.util.ArrayList;

public class VoiceTextAdapter extends RemovableAdapter {

    public ArrayList<SpeechSegment> items;
    public IntPairCheck listener;
    public LayoutInflater inflater;
    /**
     * Read both when holders are created, to hide the icon, and when they are bound, to attach the
     * click handler. Changing it later leaves existing holders' icon visibility as it was when
     * they were created.
     */
    public boolean showRenameIcon;

    public VoiceTextAdapter(ArrayList<SpeechSegment> items, boolean showRenameIcon) {
        this.showRenameIcon = showRenameIcon;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return new VoiceTextHolder(inflater.inflate(R.layout.layout_voice_text_item, parent, false),
                showRenameIcon);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VoiceTextHolder textHolder = (VoiceTextHolder) holder;
        SpeechSegment item = items.get(position);
        textHolder.textView.setText(item.text);
        if(showRenameIcon) {
            // The position goes into the tag so that one shared clickListener can serve every row.
            textHolder.renameIcon.setTag(position);
            textHolder.renameIcon.setOnClickListener(clickListener);
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the position from the most recent bind of this row.
            int position = (int) view.getTag();
            if(listener != null) {
                listener.onAction(position, 4097);
            }
        }
    };

    public static class VoiceTextHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public View renameIcon;

        public VoiceTextHolder(@NonNull View itemView, boolean showRenameIcon) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_msg);
            renameIcon = itemView.findViewById(R.id.ic_rename);
            // The icon is hidden once here, and no bind ever shows it again.
            if(!showRenameIcon) {
                renameIcon.setVisibility(View.GONE);
            }
        }
    }



}
