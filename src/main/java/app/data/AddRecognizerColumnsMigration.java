package app.data;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * MyDatabase from version 1, which had only the Audio table, without textPath and state: adds
 * the recognized-text path and the state column to Audio and creates the RecognizerMode table.
 */
public class AddRecognizerColumnsMigration extends Migration {

    public AddRecognizerColumnsMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // textPath may be null, so existing rows need no default.
        database.execSQL("ALTER TABLE `Audio` ADD COLUMN `textPath` TEXT");
        database.execSQL("ALTER TABLE `Audio` ADD COLUMN `state` INTEGER NOT NULL DEFAULT 0");
        // Room checks this table against the RecognizerMode entity when the database opens, so
        // names, types and nullability must match it.
        database.execSQL("CREATE TABLE IF NOT EXISTS `RecognizerMode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `modeId` INTEGER NOT NULL, `path` TEXT, `title` TEXT, `versionCode` INTEGER NOT NULL, `versionName` TEXT, `totalSize` INTEGER NOT NULL, `state` INTEGER NOT NULL)");
    }
}
