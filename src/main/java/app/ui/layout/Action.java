/*
 * A no-argument callback, run by ClickHandler after the spotlight advances.
 */
package app.ui.layout;

public interface Action {
    void invoke();
}
