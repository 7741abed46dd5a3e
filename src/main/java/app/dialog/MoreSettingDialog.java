/*
 * Lets the user pick channel count, sample rate and bit rate in three radio groups, starting from
 * the values passed to the constructor. Each group's listener writes its choice straight into the
 * matching field. Those fields reach settingListener only when the positive button is pressed,
 * after the base callback has run with a null result. Choosing 128000 Hz requires a non-empty open
 * id and BillingChecker.isLimited() being false. A refused choice opens ProfessionalActivity and
 * re-checks the earlier button, whose id is tracked in checkedSamplingId.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jkeasyvoice.recorder.R;
import com.welnedor.billing.ProfessionalActivity;

import app.media.wave.AppPrefs;

import app.common.BillingChecker;


public class MoreSettingDialog extends BaseDialog {
    /**
     * The value fields hold the current choice. The index fields are computed once in the
     * constructor and are only used to pre-check buttons.
     */
    public int channels, sampleRate, bitRate, samplingIndex, bitRateIndex, channelIndex, checkedSamplingId;

    public interface SettingListener {
        void onSettingApplied(int channels, int samplingRateInHz, int bitRate);
    }

    public SettingListener settingListener;

    public MoreSettingDialog(Activity activity, int sampleRate, int bitRate, int channels) {
        super(activity);
        // A stored 128000 is replaced with 44100, both in the preferences and here, when the open
        // id is empty or BillingChecker.isLimited() is true.
        if (sampleRate == 128000) {
            if (TextUtils.isEmpty(AppPrefs.getInstance().getOpenId()) || BillingChecker.isLimited()) {
                AppPrefs.getInstance().setRecorderParams(44100, bitRate, channels);
                sampleRate = 44100;
            }
        }
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        this.channels = channels;
        // Each array must list values in the same order as the buttons inside its RadioGroup,
        // because createContentView checks the child at the computed index. For example, 48000
        // gives index 2, 64 gives index 5 and 2 channels give index 1.
        samplingIndex = indexOf(new int[]{128000, 96000, 48000, 44100, 32000, 22050, 16000, 11025, 8000}, sampleRate);
        bitRateIndex = indexOf(new int[]{320, 256, 192, 128, 96, 64}, bitRate);
        channelIndex = indexOf(new int[]{1, 2}, channels);
    }

    /**
     * Linear search that returns 0, the first position, for a value not in the array. For example,
     * a bit rate of 160 pre-checks the first bit-rate button while the bitRate field keeps 160
     * until the user picks another.
     */
    public final int indexOf(int[] source, int value) {
        for (int i = 0; i < source.length; i++) {
            if (value == source[i]) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onDismissed(DialogInterface dlg) {

    }

    @Override
    public View createContentView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_more_setting, null);
        RadioGroup channelRadioGroup = view.findViewById(R.id.channelRadioGroup);
        RadioGroup samplingRadioGroup = view.findViewById(R.id.samplingRadioGroup);
        RadioGroup bitRadioGroup = view.findViewById(R.id.bitRateRadioGroup);

        // The buttons are checked before the listeners are attached, so this initial selection
        // does not run them.
        RadioButton checkedRadio = (RadioButton) samplingRadioGroup.getChildAt(samplingIndex);
        checkedRadio.setChecked(true);
        // Remembered so that a refused 128000 choice can be undone.
        checkedSamplingId = checkedRadio.getId();
        checkedRadio = (RadioButton) bitRadioGroup.getChildAt(bitRateIndex);
        checkedRadio.setChecked(true);
        checkedRadio = (RadioButton) channelRadioGroup.getChildAt(channelIndex);
        checkedRadio.setChecked(true);

        channelRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int channels;
            switch (checkedId) {
                default:
                    // Ids not listed leave channels unchanged.
                    return;
                case R.id.radio_mono:
                    channels = 1;
                    break;
                case R.id.radio_stereo:
                    channels = 2;
                    break;
            }
            this.channels = channels;
        });

        samplingRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int sampleRate;
            switch (checkedId) {
                default:
                    // An unlisted id is still recorded as the current sampling button, but
                    // sampleRate stays as it was.
                    checkedSamplingId = checkedId;
                    return;
                case R.id.radio_8000:
                    sampleRate = 8000;
                    break;
                case R.id.radio_11025:
                    sampleRate = 11025;
                    break;
                case R.id.radio_16000:
                    sampleRate = 16000;
                    break;
                case R.id.radio_22050:
                    sampleRate = 22050;
                    break;
                case R.id.radio_32000:
                    sampleRate = 32000;
                    break;
                case R.id.radio_44100:
                    sampleRate = 44100;
                    break;
                case R.id.radio_48000:
                    sampleRate = 48000;
                    break;
                case R.id.radio_96000:
                    sampleRate = 96000;
                    break;
                // 128000 is accepted only when the open id is non-empty and
                // BillingChecker.isLimited() is false. This is the opposite of the reset
                // condition in the constructor.
                case R.id.radio_128000:
                    String openId = AppPrefs.getInstance().getOpenId();
                    if (!TextUtils.isEmpty(openId) && !BillingChecker.isLimited()) {
                        sampleRate = 128000;
                        break;
                    } else {
                        // Not allowed: open the upgrade page and restore the previous choice
                        ProfessionalActivity.start(activity);
                        // check fires this listener again with the earlier id, which takes one of
                        // the plain cases and sets sampleRate and checkedSamplingId back to the
                        // same values.
                        samplingRadioGroup.check(checkedSamplingId);
                        return;
                    }
            }
            // Recorded only after a value is accepted, so that a later refusal can restore this
            // button.
            checkedSamplingId = checkedId;
            this.sampleRate = sampleRate;
        });

        bitRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int bitRate;
            switch (checkedId) {
                default:
                    return;
                case R.id.radio_64:
                    bitRate = 64;
                    break;
                case R.id.radio_96:
                    bitRate = 96;
                    break;
                case R.id.radio_128:
                    bitRate = 128;
                    break;
                case R.id.radio_192:
                    bitRate = 192;
                    break;
                case R.id.radio_256:
                    bitRate = 256;
                    break;
                case R.id.radio_320:
                    bitRate = 320;
                    break;
            }
            this.bitRate = bitRate;
        });

        // When not limited, all compound drawables of the 128000 button are cleared; otherwise it
        // keeps whatever drawables the layout gives it.
        if (!BillingChecker.isLimited()) {
            RadioButton radioBtn128 = samplingRadioGroup.findViewById(R.id.radio_128000);
            radioBtn128.setCompoundDrawables(null, null, null, null);
        }
        return view;
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public CharSequence getMessage() {
        return null;
    }

    @Override
    public Object getResult() {
        return null;
    }

    @Override
    public void onPositiveClick() {
        // Runs the base callback first, with getResult() being null, then reports the fields in
        // the order channels, sample rate, bit rate.
        super.onPositiveClick();

        if (settingListener != null) {
            settingListener.onSettingApplied(channels, sampleRate, bitRate);
        }
    }

}
