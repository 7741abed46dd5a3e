package app.data;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * MainDatabase from version 1, which had only the speech_recognition_consumption and
 * speech_recognition_history tables: adds the soh table as version 3 has it.
 */
public class SohTableMigration extends Migration {

    public SohTableMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // The table already has file_record: AddFileRecordMigration must not run on it too, as
        // adding an existing column fails. IF NOT EXISTS leaves an existing soh table as it is.
        database.execSQL("CREATE TABLE IF NOT EXISTS `soh` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `open_id` TEXT, `order_id` TEXT, `device_id` TEXT, `consume_id` TEXT, `pack_id` TEXT, `status` INTEGER NOT NULL, `file_record` INTEGER NOT NULL DEFAULT 0, `start` INTEGER NOT NULL, `duration` INTEGER NOT NULL)");
    }
}
