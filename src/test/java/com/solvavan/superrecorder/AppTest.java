package com.solvavan.superrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void androidCreatesTheAppFromTheManifest() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.instance);
        assertSame(app, App.appContext);
        assertEquals("Voice Recorder", AppUtils.getStringRes(R.string.app_name));
        assertEquals(1, app.getAppId());
        assertTrue(app.isOverseas());
    }
}
