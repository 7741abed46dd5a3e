/*
 * Background thread that writes a recording item's markers and mark count to a file, deleting the
 * file if writing throws any exception.
 */
package app.data.edit;

import app.util.AppUtils;

import java.io.File;

public class FileWriteThread extends Thread {

    public final File file;
    public final RecordingItem item;
    public FileWriteThread(RecordingItem item, File file) {
        this.item = item;
        this.file = file;
    }

    @Override
    public void run() {
        try {
            AppUtils.writeParcelList(item.markers, file, item.markCount);
        } catch (Exception e) {
            AppUtils.deleteRecursively(file);
        }
    }
}
