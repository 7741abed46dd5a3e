package app.ui.spotlight;

/**
 * Marker interface. The listeners cast it to GuideManager.Step.StepListener, so other
 * implementations would throw.
 */
public interface Highlight {

}
