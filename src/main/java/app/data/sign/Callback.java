/*
 * A single no-argument notification that something has changed.
 */
package app.data.sign;

public interface Callback {
    void onChanged();
}
