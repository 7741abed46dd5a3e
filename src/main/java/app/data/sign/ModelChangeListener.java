/*
 * Told by SttModelManager.setConfig of the new config, which may be null.
 */
package app.data.sign;

public interface ModelChangeListener {
    void onConfigChanged(OnlineSttConfig config);
}
