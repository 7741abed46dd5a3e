/*
 * Read-only view of a recognition model that SttModelManager stores and announces.
 */
package app.data.sign;

public interface OnlineSttConfig {
    String getPath();

    String getLanguage();

    String getTitle();

    boolean getEnableAutomaticPunctuation();
    boolean isOnline();
}
