/*
 * Receives the transcode result for the volume activity and starts saving. Cancelled runs are
 * ignored. If no output file exists, the original input is saved; otherwise the transcoded file is
 * saved and the output path gets an .aac extension.
 */
package app.listener;

import android.text.TextUtils;

import app.util.AppUtils;

import com.solvavan.superrecorder.activity.SetVolumeActivity;

import app.media.convert.EncodingRecorder;

import java.io.File;

public class ConvertResultListener implements EncodingRecorder.ResultListener {
    public final SetVolumeActivity activity;

    public ConvertResultListener(SetVolumeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, boolean cancel, String path) {
        if (cancel) return;
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            // 转码失败，直接用原先的文件
            activity.startSaving(activity.inputPath);
        } else {
            // 转码成功，使用转码之后的文件
            activity.outputPath = AppUtils.getAvailableRecorderFile(activity.outputPath
                    .substring(0, activity.outputPath.length() - 4) + ".aac")
                    .getAbsolutePath();
            activity.startSaving(path);
        }
    }

    @Override
    public void onStart() {

    }
}
