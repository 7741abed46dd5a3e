/*
 * Lets the user pick an image and copies it into the feedback directory, then reports the copy's
 * path. openGallery starts a chooser, and the host activity must forward its onActivityResult
 * here. That posts the chosen Uri as message 1 through postObjToWorker. onMessage copies the
 * content to a new timestamped file, then posts message 2 with the absolute path through
 * postObjToMain, where the callback receives it. The copy is a single-shot operation, and any
 * failure along the way ends it without a callback.
 */
package app.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import app.feedback.FeedbackManager;
import app.net.MessageDispatcher;
import app.util.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PicturePicker implements MessageDispatcher.Callback {

    public Activity activity;
    public FileSelectCallback callback;

    public PicturePicker(Activity activity) {
        this.activity = activity;
    }

    public void openGallery() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 2 must match the check in onActivityResult, or picked images are ignored.
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        if (what == 1) {
            // The file name is the current time in milliseconds, such as pictures/<millis>.jpg, so
            // each pick gets a fresh file under the feedback directory.
            File pictureFile = new File(FeedbackManager.getInstance().getFeedbackDir(), CommonUtils.buildPath("pictures/").append(System.currentTimeMillis()).append(".jpg").toString());
            File parentFile = pictureFile.getParentFile();
            if (parentFile == null) return;
            if (!parentFile.exists()) {
                // mkdirs is tried twice. If the directory still cannot be created, the pick is
                // dropped and the callback never runs.
                if (!parentFile.mkdirs()) {
                    if (!parentFile.mkdirs()) {
                        return;
                    }
                }
            }

            Uri uri = (Uri) obj;
            ContentResolver resolver = activity.getContentResolver();
            try {
                InputStream input = resolver.openInputStream(uri);
                // A null stream from the resolver also ends the pick silently.
                if (input != null) {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    OutputStream out = new BufferedOutputStream(fos);
                    // The content is copied in chunks of up to 512 KB, writing only the bytes each
                    // read returned.
                    byte[] buff = new byte[512 * 1024];
                    int len = 0;
                    while ((len = input.read(buff)) != -1) {
                        out.write(buff, 0, len);
                    }
                    out.flush();
                    fos.close();
                    out.close();
                    input.close();
                    // The path travels back as message 2 so the callback is invoked from the
                    // main-side dispatch rather than the worker.
                    MessageDispatcher.postObjToMain(this, 2, pictureFile.getAbsolutePath());
                }
            } catch (Exception e) {
                // Read or write errors are only printed; a partly written file may remain and no
                // path is delivered.
                e.printStackTrace();
            }
        } else if (what == 2) {
            // Without a callback set, the path is dropped.
            if (callback != null) {
                callback.onPicked((String) obj);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            //在相册里面选择好相片之后调回到现在的这个activity中
            if (data != null) {
                Uri uri = data.getData(); // 获取用户选择图片的Uri
                if (uri == null) return;
                MessageDispatcher.postObjToWorker(this, 1, uri);
            }
        }
    }

    public interface FileSelectCallback {
        public void onPicked(String filePath);
    }
}
