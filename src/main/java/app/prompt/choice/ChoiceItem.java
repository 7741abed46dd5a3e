/*
 * Holds a titled list of options and the chosen index; getSelectedItem returns null for any index
 * outside the array, such as -1.
 */
package app.prompt.choice;

public class ChoiceItem {
    public CharSequence title;
    public CharSequence[] items;
    public int selectedIndex;

    public ChoiceItem(CharSequence title, CharSequence[] items, int selectedIndex) {
        this.title = title;
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public CharSequence getSelectedItem() {
        if (selectedIndex < 0 || selectedIndex >= items.length) {
            return null;
        }
        return items[selectedIndex];
    }
}
