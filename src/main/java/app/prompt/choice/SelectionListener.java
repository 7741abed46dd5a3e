/*
 * Callback handed the ChoiceItem once a row has been picked.
 */
package app.prompt.choice;

public interface SelectionListener {
    void onSelected(ChoiceItem info);
}
