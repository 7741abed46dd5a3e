/*
 * Describes one speech recognizer mode: its identity, storage path, title, version code and name,
 * current and total sizes, and an integer state. It can be passed wherever an OnlineSttConfig is
 * expected. The constructor fills every field except id and currentSize, which stay 0 until their
 * setters run. The interface answers are fixed or derived: the mode always reports itself as not
 * online, never enables automatic punctuation, and derives its language from modeId.
 */
package com.solvavan.superrecorder.dao.data;

import app.data.sign.OnlineSttConfig;

/**
 * 语音识别模式
 */
public class RecognizerMode implements OnlineSttConfig {
    public long currentSize;
    public int modeId;
    public long id;
    public String path;
    public String title;
    public int versionCode;
    public String versionName;
    public long totalSize;
    public int state;

    public RecognizerMode(int modeId, String path, String title, int versionCode, String versionName, long totalSize, int state) {
        this.modeId = modeId;
        this.path = path;
        this.title = title;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.totalSize = totalSize;
        this.state = state;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public int getModeId() {
        return modeId;
    }

    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * getPath and getTitle also implement OnlineSttConfig, so changing them changes what that
     * interface's callers receive.
     */
    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public String getLanguage() {
        // Only modeId 1 maps to "zh". Every other value, including 0 and unknown ids, falls back
        // to "en".
        return modeId == 1 ? "zh" : "en";
    }

    @Override
    public boolean getEnableAutomaticPunctuation() {
        return false;
    }
}
