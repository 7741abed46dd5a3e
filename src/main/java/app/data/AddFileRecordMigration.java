package app.data;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * MainDatabase from version 2, whose soh table had no file_record column: adds it, 0 for the
 * rows already there.
 */
public class AddFileRecordMigration extends Migration {

    public AddFileRecordMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // SQLite adds a NOT NULL column only with a default; here the default is 0.
        database.execSQL("ALTER TABLE `soh` ADD COLUMN `file_record` INTEGER NOT NULL DEFAULT 0");
    }
}
