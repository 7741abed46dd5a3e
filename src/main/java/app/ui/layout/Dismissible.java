/*
 * Empty marker type with no methods; HideOnEndListener reads a target's value of this type.
 */
package app.ui.layout;

public interface Dismissible {

}
