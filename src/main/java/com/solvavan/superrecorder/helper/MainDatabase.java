/*
 * Declares the Room database holding the consumption, recognition history and soh tables, with one
 * DAO accessor per table. getDatabase builds a single shared instance lazily, using double-checked
 * locking on the volatile instance field.
 */
package com.solvavan.superrecorder.helper;

import android.content.Context;

import androidx.room.RoomDatabase;

import androidx.room.Room;

import app.data.AddFileRecordMigration;
import app.data.SohTableMigration;

import com.solvavan.superrecorder.dao.SpeechOnlineHistoryDao;
import com.solvavan.superrecorder.dao.SpeechRecognitionConsumptionDao;
import com.solvavan.superrecorder.dao.SpeechRecognitionHistoryDao;

public abstract class MainDatabase  extends RoomDatabase {

    public static volatile MainDatabase instance;

    /**
     * The context and path matter only to the call that builds the instance. Later calls return
     * that instance even when given a different path.
     */
    public static MainDatabase getDatabase(Context context, String path) {
        if (instance == null) {
            synchronized (MainDatabase.class) {
                if (instance == null) {
                    RoomDatabase.Builder<MainDatabase> builder = Room.databaseBuilder(context, MainDatabase.class, path);
                    // Both migrations take 3 as their second argument, which is the schema version
                    // MainDatabase_Impl declares.
                    builder.addMigrations(new SohTableMigration(1, 3)
                            ,new AddFileRecordMigration(2, 3));
                    instance = builder.build();
                }
            }
        }
        return instance;
    }

    public abstract SpeechRecognitionConsumptionDao speechRecognitionConsumptionDao();
    public abstract SpeechRecognitionHistoryDao speechRecognitionHistoryDao();
    public abstract SpeechOnlineHistoryDao speechOnlineHistoryDao();
}
