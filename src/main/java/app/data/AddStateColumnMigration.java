package app.data;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * MyDatabase from version 2, whose Audio table had no state column: adds it, 0 for the rows
 * already there.
 */
public class AddStateColumnMigration extends Migration {

    public AddStateColumnMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // Existing recordings get 0, which SpeechSession reads as unlocked; SQLite needs the
        // default for NOT NULL.
        database.execSQL("ALTER TABLE `Audio` ADD COLUMN `state` INTEGER NOT NULL DEFAULT 0");
    }
}
