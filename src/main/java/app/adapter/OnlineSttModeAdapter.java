/*
 * Lists the languages in LanguageListLoader.filteredLanguages for online recognition. A row shows
 * as selected when its language equals the language of SttModelManager's current config, and that
 * row is enabled only while the recognizer is open. Tapping an unselected row reports action 16
 * with its position to listener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jkeasyvoice.recorder.R;

import app.util.pair.IntPairCheck;
import app.data.edit.RecognitionParams;
import app.data.sign.LanguageListLoader;
import app.data.sign.OnlineSttConfig;
import app.data.sign.RecognizerManager;
import app.data.sign.SttModelManager;

public class OnlineSttModeAdapter extends RemovableAdapter {

    public LanguageListLoader manager;
    public IntPairCheck listener;

    public OnlineSttModeAdapter(LanguageListLoader manager) {
        this.manager = manager;
    }

    @Override
    public int getItemCount() {
        return manager.filteredLanguages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OnlineItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_online_stt_mode_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        OnlineItemHolder h = (OnlineItemHolder) holder;
        RecognitionParams rec = manager.getLanguage(position);
        // A null entry blanks the title and makes the state view unclickable, so a click listener
        // left from an earlier bind cannot fire.
        if (rec == null) {
            h.titleView.setText("");
            h.stateView.setSelected(false);
            h.stateView.setClickable(false);
        } else {
            // Clickability is restored here because a previous null bind of this holder may have
            // turned it off.
            h.stateView.setClickable(true);
            h.titleView.setText(rec.title);
            OnlineSttConfig config = SttModelManager.getInstance().config;
            // With no config, no row is shown as selected.
            if(config != null && config.getLanguage().equals(rec.language)) {
                h.stateView.setSelected(true);
                h.stateView.setEnabled(RecognizerManager.getInstance().recognizerOpen);
            } else {
                h.stateView.setSelected(false);
                h.stateView.setEnabled(true);
            }
            // Like the offline list, the captured position is the one from bind time.
            h.stateView.setOnClickListener(v -> {
                if(!h.stateView.isSelected() && listener != null) {
                    listener.onAction(position, 16);
                }
            });
        }
    }


    public static class OnlineItemHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView stateView;

        public OnlineItemHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            stateView = itemView.findViewById(R.id.state_view);
        }
    }
}
