/*
 * Declares RecognizerMode table operations: insert returning a row id, delete by entity or ids,
 * update, and list all.
 */
package com.solvavan.superrecorder.dao;

import com.solvavan.superrecorder.dao.data.RecognizerMode;

import java.util.List;

public interface RecognizerModeDao {

    long insert(RecognizerMode mode);

    void delete(RecognizerMode mode);

    void delete(long ...ids);

    void update(RecognizerMode mode);

    List<RecognizerMode> getAll();
}
