/*
 * Shows recordings from dataManager's item list, with every occurrence of query in the title drawn
 * as white text on the accent color. bindItem wraps the title in a SpannableString, and
 * highlightMatches adds the spans by repeated search.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import com.jkeasyvoice.recorder.R;

import app.data.edit.RecordingItem;

public class HighlightSearchAdapter extends AudioListAdapter {

    public int highlightColor;
    public String query = "";

    public HighlightSearchAdapter(Activity context) {
        super(context);
        highlightColor = context.getResources().getColor(R.color.colorAccent);
    }

    @Override
    public RecordingItem getItem(int position) {
        return (RecordingItem) dataManager.getItems().get(position);
    }

    /**
     * Searches the lowercased text, so only a lowercase query can match. Each match recurses from
     * its end, so matches never overlap. Example: with query "ab", the title "AbxAB" gets spans at
     * 0..2 and 3..5.
     */
    public final void highlightMatches(final SpannableString targetString, final String targetText, int offset) {
        // Without this check an empty query would match at the same offset forever, because the
        // match would end where it starts.
        if (query.length() == 0) return;
        int matchStart = targetText.toLowerCase().indexOf(query, offset);
        if (matchStart != -1) {
            int matchEnd = matchStart + query.length();
            targetString.setSpan(new BackgroundColorSpan(highlightColor), matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            targetString.setSpan(new ForegroundColorSpan(Color.WHITE), matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            highlightMatches(targetString, targetText, matchEnd);
        }
    }

    @Override
    public void bindItem(AudioHolder holder, int position, RecordingItem item) {
        final String fileName = item.getTitle();
        SpannableString string = new SpannableString(fileName);
        highlightMatches(string, fileName, 0);
        holder.titleView.setText(string);
    }

    @Override
    public int getItemCount() {
        return dataManager.getItems().size();
    }


}
