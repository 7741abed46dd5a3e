package com.solvavan.superrecorder.dao;

import com.solvavan.superrecorder.dao.data.SpeechRecognitionHistory;

import java.util.List;

public abstract class SpeechRecognitionHistoryDao {

    public abstract void insert(SpeechRecognitionHistory his);

    public abstract List<SpeechRecognitionHistory> findAll(String filter);

    /**
     * Removes rows by their add time, one or more at once.
     */
    public abstract void delete(Integer ...addTimeList);

    public abstract SpeechRecognitionHistory findLast();
}
