/*
 * Builds the settings screen from SettingsItemView rows that all send their clicks to one onClick
 * switch. Each choice is written to AppPrefs or to the RecorderController singleton. refreshValues
 * then reads both back into the rows' texts and switches, so the rows show what is stored, not
 * what was clicked. A language change rebuilds the screen at once, while the feedback, password,
 * more-apps and privacy rows open other screens.
 */
package com.solvavan.superrecorder.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.common.BillingChecker;
import app.dialog.MoreSettingDialog;
import app.feedback.FeedbackManager;
import app.language.LanguageManager;
import app.data.RecorderController;
import app.media.wave.AppPrefs;
import app.prompt.choice.ChoiceItem;
import app.prompt.choice.SingleChoiceDialog;
import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.view.SettingsItemView;

import java.util.Locale;

/**
 * The settings screen opened from the recorder screen: the audio source, the custom recording
 * quality, the app language, and the screens that have no other entry (password, feedback, more
 * apps, privacy policy).
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These rows are kept as fields for refreshValues. The switch rows and the threshold row are
     * looked up again on each refresh.
     */
    public SettingsItemView micSourceItem, hifiItem, languageItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        setTitle(R.string.setting);
        micSourceItem = findViewById(R.id.siv_mic_source);
        hifiItem = findViewById(R.id.siv_hifi);
        languageItem = findViewById(R.id.siv_language);
        // Each row in this array sends its clicks to onClick. A row added to the layout also needs
        // an entry here and a case there, or tapping it does nothing.
        int[] rows = {R.id.siv_mic_source, R.id.siv_hifi, R.id.siv_language, R.id.siv_password,
                R.id.siv_feedback, R.id.siv_more_app, R.id.siv_privacy, R.id.siv_noise_suppressor,
                R.id.siv_automatic_gain, R.id.siv_pause_power_low, R.id.siv_power_low_threshold};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        // Fills the rows once at creation; after that, every handler calls it again after its
        // change.
        refreshValues();
    }

    /**
     * The microphone sources, with the device's own audio (index 3) on API 29 and later.
     */
    public CharSequence[] getMicSources() {
        String[] items = getResources().getStringArray(R.array.mic_sources);
        // The extra source is appended last, so its index is the old array length and the earlier
        // entries keep their saved indexes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String[] newItems = new String[items.length + 1];
            System.arraycopy(items, 0, newItems, 0, items.length);
            newItems[items.length] = getString(R.string.mic_sources_remote_submix);
            items = newItems;
        }
        return items;
    }

    /**
     * The languages the app offers; the first, id -1, follows the device and is shown under the
     * device language's own name.
     */
    public LanguageManager.Language[] getLanguages() {
        LanguageManager manager = LanguageManager.getInstance(this);
        // initLanguages runs on every call, and both refreshValues and showLanguageDialog call
        // this method.
        manager.initLanguages();
        return manager.languages;
    }

    public CharSequence getLanguageName(LanguageManager.Language language) {
        // A negative id is the follow-the-device entry. Its name is the device locale written in
        // its own language, so a French device shows "français".
        if (language.id < 0) {
            Locale device = getDeviceLocale();
            return device.getDisplayName(device);
        }
        return language.name;
    }

    /**
     * The device's language: the system resources keep it whatever the app has chosen.
     */
    public static Locale getDeviceLocale() {
        // Uses the first locale of the system configuration, which the app's own language choice
        // does not change.
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    public void refreshValues() {
        // The ChoiceItem has no title and only maps the saved index to its text. A null selection
        // shows as an empty value.
        ChoiceItem mic = new ChoiceItem(null, getMicSources(), AppPrefs.getInstance().getMicSourceIndex());
        CharSequence micName = mic.getSelectedItem();
        micSourceItem.setValueText(micName == null ? "" : micName);
        int[] params = AppPrefs.getInstance().getRecorderParams();
        // Only the custom quality shows its sample rate and bit rate; for example, 44100 and 128
        // read "44100 Hz, 128 kbps". With other qualities the row keeps whatever text it already
        // had.
        if (AppPrefs.getInstance().getRecorderQualityIndex() == 2) {
            hifiItem.setValueText(params[0] + " Hz, " + params[1] + " kbps");
        }
        RecorderController recorder = RecorderController.getInstance();
        ((SettingsItemView) findViewById(R.id.siv_noise_suppressor)).setChecked(recorder.noiseSuppressor);
        ((SettingsItemView) findViewById(R.id.siv_automatic_gain)).setChecked(recorder.automaticGain);
        ((SettingsItemView) findViewById(R.id.siv_pause_power_low)).setChecked(recorder.isPauseOnPowerLow());
        ((SettingsItemView) findViewById(R.id.siv_power_low_threshold)).setValueText(recorder.getPowerLowThreshold() + "%");
        int languageId = AppPrefs.getInstance().getAppLanguageId();
        // The description is set by each language whose id matches the saved one. If none matches,
        // it keeps its previous text.
        for (LanguageManager.Language language : getLanguages()) {
            if (language.id == languageId) {
                languageItem.setDescText(getLanguageName(language));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.siv_mic_source:
                showMicSourceDialog();
                break;
            case R.id.siv_hifi:
                showQualityDialog();
                break;
            case R.id.siv_language:
                showLanguageDialog();
                break;
            case R.id.siv_password:
                startActivity(new Intent(this, PasswordManagerActivity.class));
                break;
            case R.id.siv_feedback:
                // On every tap the manager is set up with the device id, saved locale, channel,
                // app id and version name, and it gets the error log file before the feedback
                // screen opens.
                FeedbackManager.getInstance().init(this, "https://api.service.example", "YOUR_APP_ID",
                        AppUtils.getDeviceId(this), AppUtils.getSavedLocale(), App.instance.getChannel(), App.instance.getAppId(),
                        App.instance.getVersionName());
                FeedbackManager.getInstance().logFile = AppUtils.getErrorLogFile();
                FeedbackManager.getInstance().openFeedback(this);
                break;
            case R.id.siv_more_app:
                startActivity(new Intent(this, MoreAppActivity.class));
                break;
            case R.id.siv_noise_suppressor:
                // These switches flip: the new value is the opposite of the row's checked state,
                // which refreshValues last set from the controller. The refresh then shows what
                // the controller now holds.
                RecorderController.getInstance().setNoiseSuppressor(!((SettingsItemView) v).isChecked());
                refreshValues();
                break;
            case R.id.siv_automatic_gain:
                RecorderController.getInstance().setAutomaticGain(!((SettingsItemView) v).isChecked());
                refreshValues();
                break;
            case R.id.siv_pause_power_low:
                RecorderController.getInstance().setPauseOnPowerLow(!((SettingsItemView) v).isChecked());
                refreshValues();
                break;
            case R.id.siv_power_low_threshold:
                showPowerLowDialog();
                break;
            case R.id.siv_privacy:
                WebActivity.startWeb(this, getString(R.string.privacy_agreement_title),
                        "https://static.vendor.example/privacy/gp_index.html?lang=en", "setting");
                break;
        }
    }

    /**
     * The device's own audio carries the pro mark; the recorder falls back to the microphone when
     * it is picked without pro.
     */
    public void showMicSourceDialog() {
        ChoiceItem item = new ChoiceItem(getString(R.string.recorder_mic_source), getMicSources(),
                AppPrefs.getInstance().getMicSourceIndex());
        // While BillingChecker.isLimited() is true, index 3 carries the ic_pro_b mark; -1 marks no
        // entry. The choice is stored in either case.
        SingleChoiceDialog dialog = new SingleChoiceDialog(this, item, BillingChecker.isLimited() ? 3 : -1, R.drawable.ic_pro_b);
        dialog.listener = choiceItem -> {
            AppPrefs.getInstance().setMicSourceIndex(choiceItem.selectedIndex);
            refreshValues();
        };
        dialog.show();
    }

    /**
     * The battery level at which a recording stops, when that is turned on.
     */
    public void showPowerLowDialog() {
        RecorderController recorder = RecorderController.getInstance();
        // The current choice is read straight from the "power_low_index" preference, which
        // defaults to index 1. The new choice is stored through the controller's setPowerLowIndex.
        int selected = AppPrefs.getInstance().prefs.getInt("power_low_index", 1);
        SingleChoiceDialog dialog = new SingleChoiceDialog(this, new ChoiceItem(
                getString(R.string.setting_power_low_threshold), recorder.getPowerLowOptions(), selected));
        dialog.listener = choiceItem -> {
            recorder.setPowerLowIndex(choiceItem.selectedIndex);
            refreshValues();
        };
        dialog.show();
    }

    /**
     * Channels, sample rate and bit rate; applying them makes the custom quality (index 2) the
     * recording quality, the only one that reads them.
     */
    public void showQualityDialog() {
        int[] params = AppPrefs.getInstance().getRecorderParams();
        // Unlike the choice dialogs, this one goes through showDialog, so the screen dismisses it
        // when it is destroyed.
        MoreSettingDialog dialog = new MoreSettingDialog(this, params[0], params[1], params[2]);
        dialog.settingListener = (channels, sampleRate, bitRate) -> {
            AppPrefs.getInstance().setRecorderParams(sampleRate, bitRate, channels);
            // Switching to index 2 after storing the parameters is what makes refreshValues show
            // them on the hifi row.
            AppPrefs.getInstance().setRecorderQualityIndex(2);
            refreshValues();
        };
        showDialog(dialog.createDialog());
    }

    /**
     * The chosen language is applied to the application's resources at once and this screen is
     * built again in it; the screens below follow when they come back (BaseActivity.onRestart).
     */
    public void showLanguageDialog() {
        LanguageManager.Language[] languages = getLanguages();
        CharSequence[] names = new CharSequence[languages.length];
        // If the saved id matches no language, the selection stays at 0, the follow-the-device
        // entry.
        int selected = 0;
        int languageId = AppPrefs.getInstance().getAppLanguageId();
        for (int i = 0; i < languages.length; i++) {
            names[i] = getLanguageName(languages[i]);
            if (languages[i].id == languageId) {
                selected = i;
            }
        }
        SingleChoiceDialog dialog = new SingleChoiceDialog(this, new ChoiceItem(null, names, selected));
        dialog.listener = choiceItem -> {
            int id = languages[choiceItem.selectedIndex].id;
            // Choosing the language already in use returns early and skips the rebuild.
            if (id == AppPrefs.getInstance().getAppLanguageId()) {
                return;
            }
            AppPrefs.getInstance().setAppLanguageId(id);
            // A fixed language uses the saved locale, which is read after the new id has been
            // stored. The follow-the-device entry uses the device locale instead.
            AppUtils.withLocale(getApplicationContext(), id < 0 ? getDeviceLocale() : AppUtils.getSavedLocale());
            // The rebuilt screen's onCreate stores the new shownLocale, so BaseActivity.onRestart
            // does not rebuild it a second time.
            recreate();
        };
        dialog.show();
    }
}
