/*
 * Declares SpeechOnlineHistory operations: insert returning a row id, list all, and delete by
 * entity or by ids.
 */
package com.solvavan.superrecorder.dao;

import com.solvavan.superrecorder.dao.data.SpeechOnlineHistory;

import java.util.List;

public interface SpeechOnlineHistoryDao {

    long insert(SpeechOnlineHistory history);

    List<SpeechOnlineHistory> getAll();

    void delete(SpeechOnlineHistory history);

    void delete(long ...ids);
}
