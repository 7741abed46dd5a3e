/*
 * Opens the settings screen under Robolectric, clicks its rows, and picks entries from the dialogs
 * they open through pick, reading each row's shown value through valueOf. Checks go against
 * AppPrefs, RecorderController and the intents of the screens started, including the refusal of
 * 128 kHz without pro. The language test picks each offered language and checks that the titles of
 * this screen and of a stopped screen below it change. The JVM default locale is saved before each
 * test and restored after it, so a locale changed in one test does not carry into the next.
 */
package com.solvavan.superrecorder.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.data.RecorderController;
import app.media.wave.AppPrefs;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.view.SettingsItemView;
import com.welnedor.billing.ProfessionalActivity;
import com.welnedor.feedbacklib.activity.FeedbackActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import testutil.Recordings;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    Locale defaultLocale;

    @Before
    public void setUp() {
        // nothing an earlier test left in the app's dispatcher or singletons
        Recordings.reset();
        defaultLocale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    /**
     * Builds the row's view through the adapter and clicks it with the position as both position
     * and id, then idles the main looper so work posted by the click runs before any checks. A
     * position outside the list fails in getView.
     */
    static void pick(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the value text inside a settings row, the text that each test compares after a change.
     */
    static String valueOf(SettingActivity activity, int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.item_value_text)).getText().toString();
    }

    @Test
    public void picksTheAudioSource() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Default", valueOf(activity, R.id.siv_mic_source));

        activity.findViewById(R.id.siv_mic_source).performClick();
        // Position 3 in the source dialog is stored as index 3 and shown as "Device audio".
        pick(Recordings.latest(), 3);
        assertEquals(3, AppPrefs.getInstance().getMicSourceIndex());
        assertEquals("Device audio", valueOf(activity, R.id.siv_mic_source));
    }

    @Test
    public void setsTheCustomQualityAndRefuses128kHzWithoutPro() {
        // 128 kHz kept from a lapsed subscription falls back to 44.1 kHz, channels and bit rate kept
        AppPrefs.getInstance().setRecorderParams(128000, 320, 1);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        activity.findViewById(R.id.siv_hifi).performClick();
        // The stored rate already drops to 44100 when the dialog opens, before any choice is made,
        // with 320 and 1 kept.
        assertArrayEquals(new int[]{44100, 320, 1}, AppPrefs.getInstance().getRecorderParams());
        AlertDialog dialog = Recordings.latest();
        RadioGroup sampling = dialog.findViewById(R.id.samplingRadioGroup);

        // 128 kHz needs pro: the pro screen opens and the previous rate stays checked
        sampling.check(R.id.radio_128000);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(ProfessionalActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.id.radio_44100, sampling.getCheckedRadioButtonId());

        sampling.check(R.id.radio_48000);
        ((RadioGroup) dialog.findViewById(R.id.bitRateRadioGroup)).check(R.id.radio_192);
        ((RadioGroup) dialog.findViewById(R.id.channelRadioGroup)).check(R.id.radio_stereo);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 48000, 192 and stereo are stored as {48000, 192, 2} with quality index 2, while the
        // row's summary shows only the rate and bit rate.
        assertArrayEquals(new int[]{48000, 192, 2}, AppPrefs.getInstance().getRecorderParams());
        assertEquals(2, AppPrefs.getInstance().getRecorderQualityIndex());
        assertEquals("48000 Hz, 192 kbps", valueOf(activity, R.id.siv_hifi));
    }

    @Test
    public void setsTheRecordersOwnSettings() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecorderController recorder = RecorderController.getInstance();
        activity.findViewById(R.id.siv_noise_suppressor).performClick();
        assertEquals(false, recorder.noiseSuppressor);
        // The default true passed to getBoolean means this false was written by the click.
        assertEquals(false, AppPrefs.getInstance().prefs.getBoolean("noise_suppressor", true));
        activity.findViewById(R.id.siv_pause_power_low).performClick();
        assertEquals(true, recorder.isPauseOnPowerLow());

        assertEquals("10%", valueOf(activity, R.id.siv_power_low_threshold));
        activity.findViewById(R.id.siv_power_low_threshold).performClick();
        // Position 0 of the threshold dialog gives 20, shown as "20%" in place of the earlier
        // "10%".
        pick(Recordings.latest(), 0);
        assertEquals(20, recorder.powerLowThreshold);
        assertEquals("20%", valueOf(activity, R.id.siv_power_low_threshold));
    }

    @Test
    public void opensThePasswordFeedbackMoreAppsAndPrivacyScreens() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.siv_password).performClick();
        // getNextStartedActivity takes the started intents one at a time in order, so each
        // assertion checks the screen the click just before it started.
        assertEquals(PasswordManagerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.siv_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.siv_more_app).performClick();
        assertEquals(MoreAppActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.siv_privacy).performClick();
        Intent web = shadow.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The privacy screen is a web screen whose title and url are passed as intent extras.
        assertEquals("Privacy agreement", web.getStringExtra("title"));
        assertEquals("https://static.vendor.example/privacy/gp_index.html?lang=en", web.getStringExtra("url"));
    }

    @Test
    public void switchesTheAppLanguage() {
        // a screen below the settings, left in English
        ActivityController<PasswordManagerActivity> below = Robolectric.buildActivity(PasswordManagerActivity.class).setup();
        // Stopped before the settings screen opens, so it is still built in English when the
        // language changes.
        below.pause().stop();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        assertEquals("Settings", activity.getTitle().toString());

        activity.findViewById(R.id.siv_language).performClick();
        AlertDialog dialog = Recordings.latest();
        int german = -1;
        // The German entry is found by its name rather than a fixed position; if it were missing,
        // german would stay -1.
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if ("Deutsch".contentEquals((CharSequence) dialog.getListView().getItemAtPosition(i))) {
                german = i;
            }
        }
        pick(dialog, german);
        assertEquals(2, AppPrefs.getInstance().getAppLanguageId());

        // The controller's activity is read again after the pick, so the checks see the screen as
        // it is shown after the switch.
        SettingActivity shown = controller.get();
        assertEquals("Einstellungen", shown.getTitle().toString());
        assertEquals("Rückmeldung", ((TextView) shown.findViewById(R.id.siv_feedback).findViewById(R.id.item_title)).getText().toString());
        assertEquals("Deutsch", ((SettingsItemView) shown.findViewById(R.id.siv_language)).descText.getText().toString());
        // the screen below is built again in German when it comes back
        below.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Einstellungen", below.get().getTitle().toString());

        // every other offered language shows the screen in its own strings
        for (int i = 1; i < dialog.getListView().getCount(); i++) {
            String name = dialog.getListView().getItemAtPosition(i).toString();
            controller.get().findViewById(R.id.siv_language).performClick();
            pick(Recordings.latest(), i);
            if (!"English".equals(name)) {
                assertNotEquals(name, "Settings", controller.get().getTitle().toString());
            }
        }

        // back to the device's language
        shown.findViewById(R.id.siv_language).performClick();
        pick(Recordings.latest(), 0);
        // Entry 0 is stored as -1, and the title goes back to "Settings", the English title the
        // test started with.
        assertEquals(-1, AppPrefs.getInstance().getAppLanguageId());
        assertEquals("Settings", controller.get().getTitle().toString());
    }
}
