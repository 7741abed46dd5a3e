/*
 * Runs callbacks on the main thread or on one background HandlerThread by pairing each Android
 * Message with a Callback held in a Vector. Each post method appends its callback and sends its
 * message under the class lock, so the queue order and the send order match across threads.
 * Handlers, the worker thread and the queues are created lazily on the first post. Message ids and
 * the two ints are passed through untouched; their meaning belongs to the callback.
 */
package app.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.Vector;

// Callbacks are queued in the order their messages are sent; each handled message
// is delivered to the oldest queued callback.
public class MessageDispatcher {

    /**
     * Runs on the main looper; a message that arrives while the queue is empty is discarded.
     */
    public static Handler mainHandler;
    public static Handler workerHandler;
    public static HandlerThread workerThread;
    public static Looper workerLooper;
    public static Vector<Callback> queueForMain;
    public static Vector<Callback> queueForWorker;

    public interface Callback {
        void onMessage(int msgId, int arg1, int arg2, Object obj);
    }
    /**
     * Not synchronized itself; every caller in this class is a synchronized post method, so
     * creation happens on one thread at a time.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (queueForMain != null && queueForMain.size() > 0) {
                        MessageDispatcher.Callback callback = queueForMain.remove(0);
                        if (callback != null) {
                            callback.onMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
                        }
                    }
                }
            };
        }

        return mainHandler;
    }
    /**
     * sendEmptyMessage passes type as msgId, with both ints 0 and a null object.
     */
    public static synchronized void postEmptyToMain(Callback callback, int type) {
        Handler mainHandler =  getMainHandler();
        if (queueForMain == null) {
            queueForMain = new Vector<>();
        }
        queueForMain.add(callback);

        mainHandler.sendEmptyMessage(type);
    }
    public static synchronized void postToMain(Callback callback, int what, int arg1, int arg2, Object obj) {
        Handler handler = getMainHandler();
        if (queueForMain == null) {
            queueForMain = new Vector<>();
        }
        queueForMain.add(callback);

        Message.obtain(handler, what, arg1, arg2, obj).sendToTarget();
    }
    public static synchronized void postObjToMain(Callback callback, int what, Object obj) {
        Handler handler = getMainHandler();
        if (queueForMain == null) {
            queueForMain = new Vector<>();
        }
        queueForMain.add(callback);

        Message.obtain(handler, what, obj).sendToTarget();
    }

    /**
     * Starts a new HandlerThread when none exists or the old one has stopped; getLooper waits
     * until that thread's looper is ready, so the handler can be built right away.
     */
    public static Handler getWorkerHandler() {
        if (workerHandler == null || workerThread==null || !workerThread.isAlive()) {
            workerThread = new HandlerThread("yiGlobalThreadHandler");
            workerThread.start();
            workerLooper = workerThread.getLooper();

            workerHandler = new Handler(workerLooper) {
                @Override
                public void handleMessage(Message msg) {
                    // Exceptions thrown by worker callbacks are caught and printed so they do not
                    // end the thread; the main handler has no such guard.
                    try {
                        if (queueForWorker != null && queueForWorker.size() > 0) {
                            MessageDispatcher.Callback callback = queueForWorker.remove(0);
                            if (callback != null) {
                                callback.onMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        return workerHandler;
    }

    public static synchronized void postEmptyToWorker(Callback callback, int type) {
        Handler handler =  getWorkerHandler();
        if (queueForWorker == null) {
            queueForWorker = new Vector<>();
        }
        queueForWorker.add(callback);

        handler.sendEmptyMessage(type);
    }
    public static synchronized void postToWorker(Callback callback, int what, int arg1, int arg2, Object data) {
        Handler handler = getWorkerHandler();

        if (queueForWorker == null) {
            queueForWorker = new Vector<>();
        }
        queueForWorker.add(callback);
        Message.obtain(handler, what, arg1, arg2, data).sendToTarget();
    }
    public static synchronized void postObjToWorker(Callback callback, int what, Object data) {
        Handler handler = getWorkerHandler();
        if (queueForWorker == null) {
            queueForWorker = new Vector<>();
        }
        queueForWorker.add(callback);

        Message.obtain(handler, what, data).sendToTarget();
    }

}
