/*
 * Holds one row of speech_recognition_consumption: a text key id, an oid, and start, end, total
 * and consumption numbers. The constructor sets only id and oid, and the four numbers stay 0 until
 * set.
 */
package com.solvavan.superrecorder.dao.data;

public class SpeechRecognitionConsumption {
    /**
     * In the table, id is the TEXT primary key and is NOT NULL, so a null id cannot be stored.
     */
    public String id;
    public String oid;
    public long start;
    public long end;
    public long total;
    public long consumption;

    public SpeechRecognitionConsumption(String id, String oid) {
        this.id = id;
        this.oid = oid;
    }

    public long getConsumption() {
        return consumption;
    }

    public void setConsumption(long consumption) {
        this.consumption = consumption;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
