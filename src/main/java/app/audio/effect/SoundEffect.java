package app.audio.effect;

import android.text.TextUtils;

import com.smp.soundtouchandroid.SoundTouch;
import com.solvavan.superrecorder.App;

import app.media.wave.AppPrefs;
import app.common.BillingChecker;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Handles audio pitch/tempo processing using SoundTouch library
 */
public class SoundEffect {
    /**
     * Stays null unless assigned from outside; while null, process returns its input untouched.
     */
    public SoundTouch soundTouch;
    public boolean active;
    public float pitch;

    /**
     * Picks the preset before any audio runs; a stored index beyond the preset list falls back to
     * pitch 1.0.
     */
    public SoundEffect() {
        // Load the presets with the first one selected
        EffectPresets.getInstance(App.context).loadPresets(0);

        // Use the saved preset index only when an open id is stored and the check passes
        int soundTouchIndex = 0;
        if (!TextUtils.isEmpty(AppPrefs.getInstance().getOpenId()) && !BillingChecker.isLimited()) {
            soundTouchIndex = AppPrefs.getInstance().getSoundTouchIndex();
        }

        // Check if preset index is valid and get effect settings
        EffectPreset preset = null;
        List<EffectPreset> effectPresets = EffectPresets.getInstance(App.context).presets;
        // Guards against a stored index that is out of range, which would otherwise throw on get.
        if (effectPresets.size() > soundTouchIndex) {
            preset = effectPresets.get(soundTouchIndex);
        }

        // Apply preset settings if valid preset found
        if (preset != null) {
            pitch = preset.pitch;
            // Tempo and speed are not applied; only pitch decides whether the effect is active.
        } else {
            pitch = 1.0F;
        }

        // Enable effect only if pitch is not normal (1.0)
        active = pitch != 1.0F;
    }

    /**
     * Processes audio data and applies pitch/tempo effects
     * @param inputBuffer Raw audio input buffer
     * @param bufferSize Size of the buffer
     * @return Processed audio buffer
     */
    public ByteBuffer process(ByteBuffer inputBuffer, int bufferSize) {
        // Return original buffer if input or SoundTouch is missing
        if (null == inputBuffer || null == soundTouch) {
            // Returns the same buffer with its position unchanged, so callers must not assume it
            // was consumed.
            return inputBuffer;
        }

        // Create byte array to hold audio data
        byte[] audioData = new byte[bufferSize];

        // Read audio data from input buffer
        inputBuffer.get(audioData);

        // Apply SoundTouch effects
        SoundTouch.putBytes(soundTouch.track, audioData, audioData.length);
        // The processed size can be smaller than the input while SoundTouch buffers samples, and
        // can be zero.
        int processedSize = SoundTouch.getBytes(soundTouch.track, audioData, audioData.length);

        // Create output buffer with processed audio
        return ByteBuffer.wrap(audioData, 0, processedSize);
    }
}
