/*
 * Builds and caches the voice-effect presets on one shared instance. loadPresets fills the list
 * once from parallel pitch and string-resource arrays, marking as selected the entry whose id
 * equals the given index. Later calls return the cached list unchanged, whatever index they pass.
 */
package app.audio.effect;

import android.content.Context;

import com.jkeasyvoice.recorder.R;

import java.util.ArrayList;
import java.util.List;

public class EffectPresets{

    public List<EffectPreset> presets = new ArrayList<>();

    public List<EffectPreset> loadPresets(int soundTouchIndex){
        // Because of this cache, the selection made by the first call sticks; passing a different
        // soundTouchIndex later has no effect.
        if (presets.size() > 0) return presets;

        float[] pitchArr = new float[]{1.0f, 10f, -2f, 4f, -6f, -11f};
        int[] textArr = new int[]{R.string.sound_change_normal,
                R.string.sound_change_gaoguai,
                R.string.sound_change_dashu,
                R.string.sound_change_luoli,
                R.string.sound_change_guaishow,
                R.string.sound_change_damowang,
                };

        // Create preset objects from predefined arrays

    for (int i = 0; i < pitchArr.length; i++) {
            EffectPreset preset = new EffectPreset();
            // Ids follow list position, so they run from 0 to 5 and equal each preset's list
            // index.
            preset.id = presets.size();
            preset.textResId = textArr[i];
            preset.pitch = pitchArr[i];
            if (preset.id == soundTouchIndex) {
                preset.selected = true;
            }
            presets.add(preset);
        }

        return presets;
    }


    /**
     * The context argument is not used.
     */
    public static EffectPresets getInstance(Context context){
        if(instance == null){
            synchronized(EffectPresets.class){
                if(instance == null){
                    instance = new EffectPresets();
                }
            }
        }
        return instance;
    }

    public static EffectPresets instance;
}
