/*
 * Downloads a URL into a temporary file, resuming from the bytes that file already holds, then
 * moves it to its target and reports start, progress, completion and failure to a per-URL
 * listener. download stores the listener and the OkHttp call in two maps keyed by URL and enqueues
 * the call. The OkHttp callback writes the body and posts each event through MessageDispatcher,
 * and onMessage then looks up the listener on the main thread. Completion or failure removes both
 * map entries, which lets the same URL be downloaded again.
 */
package app.net;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class DownloadManager implements MessageDispatcher.Callback {
    /**
     * Every method is called from onMessage, so on the main handler's thread; sizes are byte
     * counts narrowed to int.
     */
    public interface DownloadListener {
        void onDownloadComplete(String url, File file);

        void onDownloadFailure(String url, String message);

        void onDownloadStart(String url, int totalSize, int currentSize);

        void onDownloadProgress(String url, int totalSize, int currentSize);
    }

    public static class DownloadEvent {
        public String url;
        public File file;
        public String message;
    }

    public static DownloadManager instance;

    public OkHttpClient client;
    public HashMap<String, DownloadListener> listeners;
    /**
     * While a URL has an entry here, download will not start a second call for it.
     */
    public HashMap<String, Call> calls;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public DownloadManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(6000L, TimeUnit.SECONDS);
        builder.readTimeout(6000L, TimeUnit.SECONDS);
        client = builder.build();
        listeners = new HashMap<>();
        calls = new HashMap<>();
    }

    public void download(String url, File temp, File target, DownloadListener listener) {
        long tempLength = temp.exists() ? temp.length() : 0;
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // A temp file already holding 1000 bytes asks for bytes=1000-; with no temp file the
        // header is bytes=0-, which is the whole resource.
        requestBuilder.header("RANGE", "bytes=" + tempLength + "-");
        Request request = requestBuilder.build();
        OkHttpClient.Builder builder = client.newBuilder();
        Call call = builder.build().newCall(request);

        // The listener is stored before the duplicate check, so calling again for a URL that is
        // still downloading returns early but sends the remaining events to the new listener.
        listeners.put(url, listener);
        if (calls.containsKey(url)) {
            return;
        }
        calls.put(url, call);

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String msg = e == null ? "Unknow" : e.getMessage();
                notifyFailure(url, msg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                long current = tempLength;
                // This assumes a 206 reply whose body holds only the remaining bytes: with 1000
                // bytes on disk and 4000 sent, total is 5000 and progress starts at 1000.
                int total = (int) (body.contentLength() + tempLength);
                int httpCode = response.code();
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    if(httpCode == 206){
                        fos = new FileOutputStream(temp,true);
                    }else if(httpCode == 200){
                        total = (int) body.contentLength();
                        current = 0;
                        fos = new FileOutputStream(temp);
                    }else{
                        // Any other status ends the download as a failure with the HTTP reason
                        // phrase, and nothing is written.
                        notifyFailure(url, response.message());
                        return;
                    }

                    notifyStart(url, total, (int)current);

                    is = body.byteStream();
                    byte[] buf = new byte[1024*10];
                    int len = 0;
                    // Because this starts at zero, the first chunk always reports progress; later
                    // reports are at least 300 ms apart, so the last chunk may go unreported
                    // before completion.
                    long last = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        current += len;

                        long millis = System.currentTimeMillis();
                        if (millis - last > 300) {
                            notifyProgress(url, total, (int)current);
                            last = millis;
                        }
                    }
                    fos.close();

                    File downloaded = target;
                    // If moving temp onto target fails, temp is renamed in place, with matches of
                    // ".temp" in its path replaced by the URL's extension, and the listener
                    // receives that file.
                    if(!temp.renameTo(target)){
                        downloaded = new File(temp.getAbsolutePath().replaceAll(".temp",getExtension(url)));
                        temp.renameTo(downloaded);
                    }

                    notifyComplete(url, downloaded);
                } catch (Exception e) {
                    // Failures of canceled calls are not reported.
                    if (!call.isCanceled()) {
                        notifyFailure(url, e.getMessage());
                    }
                } finally {
                    try {
                        if (fos != null) fos.close();
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    public String getExtension(String url){
        if(url != null){
            int index = url.lastIndexOf(".");
            if(index != -1){
                int endIndex = url.lastIndexOf("?");
                if(endIndex == -1){
                    return url.substring(index);
                }else{
                    return url.substring(index,endIndex);
                }
            }
        }

        return "";
    }

    /**
     * Message ids shared with onMessage are 0 start, 3 progress, 2 completion and 1 failure. Start
     * and progress pass the URL as the object and the sizes as the two ints, while the other two
     * wrap their data in a DownloadEvent.
     */
    public final void notifyStart(String url, int totalSize, int currentSize) {
        MessageDispatcher.postToMain(this, 0, totalSize, currentSize, url);
    }

    public final void notifyProgress(String url, int totalSize, int currentSize) {
        MessageDispatcher.postToMain(this, 3, totalSize, currentSize, url);
    }

    public final void notifyComplete(String url, File file) {
        DownloadEvent event = new DownloadEvent();
        event.url = url;
        event.file = file;
        MessageDispatcher.postObjToMain(this, 2, event);
    }

    public final void notifyFailure(String url, String message) {
        DownloadEvent event = new DownloadEvent();
        event.url = url;
        event.message = message;
        MessageDispatcher.postObjToMain(this, 1, event);
    }

    /**
     * Completion and failure end a download by clearing both map entries. Start and progress only
     * read the listener, and if it is gone they drop the URL's entries so a later download for
     * that URL is not refused.
     */
    @Override
    public void onMessage(int msgId, int arg1, int arg2, Object obj) {
        // onDownloadComplete
        if (msgId == 2 && obj instanceof DownloadEvent) {
            DownloadEvent event = (DownloadEvent) obj;
            DownloadListener listener = listeners.remove(event.url);
            if (listener != null) {
                listener.onDownloadComplete(event.url, event.file);
            }
            calls.remove(event.url);
        }
        //onDownloadFailure
        else if (msgId == 1 && obj instanceof DownloadEvent) {
            DownloadEvent event = (DownloadEvent) obj;
            calls.remove(event.url);
            DownloadListener listener = listeners.remove(event.url);
            if (listener != null) {
                listener.onDownloadFailure(event.url, event.message);
            }
        }
        // onDownloadStart
        else if (msgId == 0) {
            String url = (String) obj;
            DownloadListener listener = listeners.get(url);
            if(listener != null){
                listener.onDownloadStart(url, arg1, arg2);
            }else{
                calls.remove(url);
                listeners.remove(url);
            }
        }
        // onDownloadProgress
        else if (msgId == 3) {
            String url = (String) obj;
            DownloadListener listener = listeners.get(url);
            if(listener != null){
                listener.onDownloadProgress(url, arg1, arg2);
            }else{
                calls.remove(url);
                listeners.remove(url);
            }
        }
    }
}
