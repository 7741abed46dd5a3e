package com.solvavan.superrecorder.dao;

import com.solvavan.superrecorder.dao.data.SpeechRecognitionHistory;

import java.util.List;

public abstract class SpeechRecognitionHistoryDao {

    public abstract void insert(SpeechRecognitionHistory history);

    public abstract List<SpeechRecognitionHistory> findAll(String oid);

    /**
     * Removes rows by their ids, one or more at once.
     */
    public abstract void delete(Integer ...ids);

    public abstract SpeechRecognitionHistory findLast();
}
