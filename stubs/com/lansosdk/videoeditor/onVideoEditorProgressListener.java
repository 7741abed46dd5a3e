package com.lansosdk.videoeditor;

/**
 * Stand-in for the LanSoEditor SDK's progress listener (see VideoEditor).
 */
public interface onVideoEditorProgressListener {
    void onProgress(VideoEditor v, int percent);
}
