/*
 * Holds one row of the soh table. The schema in MainDatabase_Impl lists columns with the same
 * names and types as these fields: an autoincrement id; open, order, device, consume and pack
 * identifier strings; an integer status; an integer file_record; and start and duration longs.
 */
package com.solvavan.superrecorder.dao.data;

public class SpeechOnlineHistory {
    public long id;
    /**
     * The underscored names are identical to the soh column names in MainDatabase_Impl's schema.
     */
    public String open_id;
    public String order_id;
    public String device_id;
    public String consume_id;
    public String pack_id;
    public int status;
    /**
     * In the soh table, file_record is NOT NULL with a default of 0.
     */
    public int file_record;
    public long start;
    public long duration;

    /**
     * Every column except id is a constructor argument. id stays 0 until setId is called.
     */
    public SpeechOnlineHistory(String open_id, String order_id, String device_id, String consume_id, String pack_id, int status, int file_record, long start, long duration) {
        this.open_id = open_id;
        this.order_id = order_id;
        this.device_id = device_id;
        this.consume_id = consume_id;
        this.pack_id = pack_id;
        this.status = status;
        this.file_record = file_record;
        this.start = start;
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getConsume_id() {
        return consume_id;
    }

    public void setConsume_id(String consume_id) {
        this.consume_id = consume_id;
    }

    public String getPack_id() {
        return pack_id;
    }

    public void setPack_id(String pack_id) {
        this.pack_id = pack_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFile_record() {
        return file_record;
    }

    public void setFile_record(int file_record) {
        this.file_record = file_record;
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
