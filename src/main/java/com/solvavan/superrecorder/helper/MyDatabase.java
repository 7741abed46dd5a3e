/*
 * Declares a second Room database, stored at the path AppUtils gives for super_recorder.db. It
 * exposes DAOs for audio recordings and recognizer modes, a lazily built shared instance, and a
 * check that the database file can be written.
 */
package com.solvavan.superrecorder.helper;

import android.content.Context;

import androidx.room.RoomDatabase;

import androidx.room.Room;
import app.util.AppUtils;

import app.data.AddRecognizerColumnsMigration;
import app.data.AddStateColumnMigration;

import com.solvavan.superrecorder.dao.AudioDao;
import com.solvavan.superrecorder.dao.RecognizerModeDao;

import java.io.File;
import java.io.IOException;

public abstract class MyDatabase extends RoomDatabase {
    public static volatile MyDatabase instance;

    /**
     * The synchronized modifier already locks MyDatabase.class on every call, and the nested block
     * re-enters the same monitor. Only the first call's context is used.
     */
    public static synchronized MyDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (MyDatabase.class) {
                if (instance == null) {
                    RoomDatabase.Builder<MyDatabase> builder = Room.databaseBuilder(context, MyDatabase.class, AppUtils.getDbPath("super_recorder.db"));
                    // Migrations from version 1 and version 2 are both given 3 as their second
                    // argument.
                    builder.addMigrations(new AddRecognizerColumnsMigration(1, 3)
                            , new AddStateColumnMigration(2, 3));
                    instance = builder.build();
                }
            }
        }
        return instance;
    }


    /**
     * For an existing file, returns canWrite(). For a missing file, creates any missing parent
     * folders and the file itself, and returns true only if creation succeeded and the file is
     * writable. A null parent, a failed mkdirs or an IOException give false. A call can therefore
     * leave an empty file at the database path.
     */
    public static boolean isDatabaseWritable() {
        File file = new File(AppUtils.getDbPath("super_recorder.db"));
        if (file.exists()) {
            return file.canWrite();
        } else {
            File fileParent = file.getParentFile();
            if (fileParent != null) {
                if (fileParent.exists() || fileParent.mkdirs()) {
                    try {
                        return file.createNewFile() && file.canWrite();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        }
        return false;
    }


    public abstract AudioDao audioDao();
    public abstract RecognizerModeDao recognizerModeDao();
}
