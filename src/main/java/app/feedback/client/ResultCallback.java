/*
 * Callback through which loaders return a result; several of them pass null on failure.
 */
package app.feedback.client;

public interface ResultCallback<T> {
    void onResult(T t);
}
