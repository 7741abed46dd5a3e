package app.sound;

import java.util.Objects;

/**
 * A voice preset of the voice change screen: its name, pitch in semitones, tempo and rate, and
 * whether it is the selected one.
 */
public class SoundItem {
    public String name;
    public float pitch, tempo, rate;
    public boolean selected;

    public SoundItem(String name, float pitch, float tempo, float rate) {
        this.name = name;
        this.pitch = pitch;
        this.tempo = tempo;
        this.rate = rate;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SoundItem)) return false;
        SoundItem other = (SoundItem) o;
        // selected counts too, so the same preset selected and unselected compares unequal. A null
        // name throws here.
        return name.equals(other.name) && pitch == other.pitch && tempo == other.tempo
                && rate == other.rate && selected == other.selected;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, which keeps the two consistent.
        return Objects.hash(name, pitch, tempo, rate, selected);
    }
}
