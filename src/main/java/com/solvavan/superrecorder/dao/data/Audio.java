/*
 * Plain mutable holder for one audio recording's data: id, file path, tags, duration, creation
 * time, info text, integer state and origin flag, info version and text path.
 */
package com.solvavan.superrecorder.dao.data;

/**
 * The fields are public, so direct writes and setter calls have the same effect. No setter
 * validates or normalizes its input. Object fields start as null and numeric ones as 0 until set.
 */
public class Audio {
    public long id;
    public String path;
    public String tags;
    public long duration;
    public long createTime;
    public String info;
    public int state;
    public int fromFlag;
    public int infoVersion;
    public String textPath;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getFromFlag() {
        return fromFlag;
    }

    public void setFromFlag(int fromFlag) {
        this.fromFlag = fromFlag;
    }

    public int getInfoVersion() {
        return infoVersion;
    }

    public void setInfoVersion(int infoVersion) {
        this.infoVersion = infoVersion;
    }

    public String getTextPath() {
        return textPath;
    }

    public void setTextPath(String textPath) {
        this.textPath = textPath;
    }
}
