/*
 * Receives a dialog's outcome: positive with the typed result, or negative.
 */
package app.dialog;

public interface DialogCallback<T> {

    void onPositive(T result);

    void onNegative();
}
