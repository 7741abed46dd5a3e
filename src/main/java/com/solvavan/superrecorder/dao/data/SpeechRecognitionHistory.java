package com.solvavan.superrecorder.dao.data;

/**
 * Row of speech_recognition_history: one offline recognition run of the account oid, started at
 * start and lasting duration. An id of 0 lets the AUTOINCREMENT key assign it on insert.
 */
public class SpeechRecognitionHistory {
    /**
     * Leave this at 0 for a new row. A row read back holds its assigned key.
     */
    public int id;
    public String oid;
    public long start;
    public long duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
