/*
 * Filters the owning fragment's language list as the search text changes, lower-casing the query
 * first, and shows the clear button only while there is text.
 */
package app.stt;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class SearchTextWatcher implements TextWatcher {
    public final OnlineSttFragment owner;

    public SearchTextWatcher(OnlineSttFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String search = s.toString().toLowerCase();
        owner.presenter.filterLanguages(search);
        // An empty query, e.g. after the clear button sets the text to "", hides the button and
        // makes it unclickable.
        if (search.length() == 0) {
            owner.clearButton.setVisibility(View.INVISIBLE);
            owner.clearButton.setClickable(false);
        } else {
            owner.clearButton.setVisibility(View.VISIBLE);
            owner.clearButton.setClickable(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
