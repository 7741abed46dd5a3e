/*
 * Abstract Room DAO that inserts consumption records in bulk and lists those whose oid equals a
 * given value.
 */
package com.solvavan.superrecorder.dao;

import com.solvavan.superrecorder.dao.data.SpeechRecognitionConsumption;

import java.util.List;

public abstract class SpeechRecognitionConsumptionDao {

    public abstract void insert(SpeechRecognitionConsumption ...data);

    public abstract List<SpeechRecognitionConsumption> findAll(String oid);
}
