/*
 * Runs under Robolectric and checks two things. The application object built from the manifest is
 * published in App's static fields, with its name, id and overseas flag. The file helpers read
 * text, copy a directory tree, and add or remove a media-hiding marker file.
 */
package com.solvavan.superrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void androidCreatesTheAppFromTheManifest() {
        // Robolectric builds this object from the manifest, so the two assertSame checks pass only
        // if App's own startup stored that very object in both statics.
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.instance);
        assertSame(app, App.appContext);
        assertEquals("Voice Recorder", AppUtils.getStringRes(R.string.app_name));
        assertEquals(1, app.getAppId());
        assertTrue(app.isOverseas());
    }

    @Test
    public void copiesReadsAndHidesRecordingFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "records");
        new File(dir, "day").mkdirs();
        // a text whose accented letter falls across the first kilobyte
        char[] words = new char[1023];
        Arrays.fill(words, 'a');
        // This gives 1023 ASCII bytes followed by an accented letter that takes two bytes in
        // UTF-8, so its bytes sit at offsets 1023 and 1024, either side of the 1024-byte mark.
        String text = new String(words) + "\u00e9t\u00e9";
        Files.write(new File(dir, "day/notes.txt").toPath(), text.getBytes());
        // The expected value is the text round-tripped through the default charset, so this
        // assertion holds whatever that charset is.
        assertEquals(new String(text.getBytes()), AppUtils.readFileText(new File(dir, "day/notes.txt")));

        File copy = new File(context.getFilesDir(), "copy");
        // The file is one directory below the copied root, so reading it back from the copy shows
        // that subdirectories were copied too.
        assertTrue(AppUtils.copyPath(dir.getPath(), copy.getPath(), false, false, true));
        assertEquals(new String(text.getBytes()), AppUtils.readFileText(new File(copy, "day/notes.txt")));

        Files.write(new File(dir, "talk.m4a").toPath(), new byte[]{1, 2, 3});
        // The marker is a .nomedia file in the directory: true creates it and false deletes it,
        // and both calls report success.
        assertTrue(AppUtils.hideMedia(context, dir, true));
        assertTrue(new File(dir, ".nomedia").exists());
        assertTrue(AppUtils.hideMedia(context, dir, false));
        assertFalse(new File(dir, ".nomedia").exists());
    }
}
