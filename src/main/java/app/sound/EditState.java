package app.sound;

/**
 * One step of the voice change history: the file it produced and the settings (pitch in
 * semitones, tempo, rate, preset index or -1) that produced it.
 */
public class EditState {
    public String path;
    public float pitch, tempo, rate;
    public int index;

    /**
     * Keeps the values as given; nothing is checked or copied.
     */
    public EditState(String path, float pitch, float tempo, float rate, int index) {
        this.path = path;
        this.pitch = pitch;
        this.tempo = tempo;
        this.rate = rate;
        this.index = index;
    }
}
