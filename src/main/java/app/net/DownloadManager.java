package app.net;

import g.a0;
import g.c0;
import g.e0;
import g.e_2;
import g.f_2;
import g.z;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class DownloadManager implements MessageDispatcher.Callback {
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

    public z client;
    public HashMap<String, DownloadListener> listeners;
    public HashMap<String, e_2> calls;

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
        z.a builder = new z.a();
        builder.y = g.h0.c_2.a("timeout", 6000L, TimeUnit.SECONDS);
        builder.z_2 = g.h0.c_2.a("timeout", 6000L, TimeUnit.SECONDS);
        client = new z(builder);
        listeners = new HashMap<>();
        calls = new HashMap<>();
    }

    public void download(String url, File temp, File target, DownloadListener listener) {
        // An existing temp file's length is the resume offset; e.g. 4096 bytes gives
        // "bytes=4096-".
        long temp_length = temp.exists() ? temp.length() : 0;
        a0.a requestBuilder = new a0.a();
        requestBuilder.b(url);
        requestBuilder.a("RANGE", "bytes=" + temp_length + "-");
        a0 request = requestBuilder.a();
        // A new client is built from the shared client's builder for each download.
        z.a builder = client.f();
        e_2 call = new z(builder).a(request);

        // The listener is replaced even when the URL is already downloading, so only the newest
        // listener gets the result.
        listeners.put(url, listener);
        if (calls.containsKey(url)) {
            return;
        }
        calls.put(url, call);

        ((g.h0.g.e_2) call).a(new f_2() {
            @Override
            public void a(e_2 call, IOException e) {
                String msg = e == null ? "Unknow" : e.getMessage();
                notifyFailure(url, msg);
            }

            @Override
            public void a(e_2 call, c0 response) {
                e0 body = response.g;
                long current = temp_length;
                // For a 206 resume the total is the remaining length plus the bytes already on
                // disk; the int cast limits sizes to 2 GB.
                int total = (int) (body.k() + temp_length);
                int httpCode = response.d_4;
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    // 206 appends to the temp file; 200 means the server ignored the range, so the
                    // file is rewritten from zero.
                    if(httpCode == 206){
                        fos = new FileOutputStream(temp,true);
                    }else if(httpCode == 200){
                        total = (int) body.k();
                        current = 0;
                        fos = new FileOutputStream(temp);
                    }else{
                        notifyFailure(url, response.c);
                        return;
                    }

                    notifyStart(url, total, (int)current);

                    is = body.m().inputStream();
                    byte[] buf = new byte[1024*10];
                    int len = 0;
                    long last = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        current += len;

                        long millis = System.currentTimeMillis();
                        // Progress is posted at most once every 300 ms to avoid flooding the main
                        // queue.
                        if (millis - last > 300) {
                            notifyProgress(url, total, (int)current);
                            last = millis;
                        }
                    }
                    fos.close();

                    File target_ = target;
                    if(!temp.renameTo(target)){
                        // If renaming to the target fails, the temp path's ".temp" is swapped for
                        // the URL's extension. replaceAll treats ".temp" as a regex, so "."
                        // matches any character.
                        target_ = new File(temp.getAbsolutePath().replaceAll(".temp",getExtension(url)));
                        temp.renameTo(target_);
                    }

                    notifyComplete(url, target_);
                } catch (Exception e) {
                    // Failures of calls reported by c() are not reported.
                    if (!((g.h0.g.e_2) call).c()) {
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
                // Any query string after the last "?" is cut off, e.g. "a/b.zip?x=1" gives ".zip".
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

    @Override
    public void onMessage(int msgId, int arg1, int arg2, Object obj) {
        // onDownloadComplete
        if (msgId == 2 && obj instanceof DownloadEvent) {
            DownloadEvent event = (DownloadEvent) obj;
            // The listener and call entry are removed so the same URL can be downloaded again.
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
