/*
 * Holds one voice-effect choice: a display string or string resource, an image resource, tempo,
 * pitch and speed factors that default to 1, and a selected flag. toString renders these as a
 * JSON-like object.
 */
package app.audio.effect;

public class EffectPreset {

    public int id;
    public String text;
    public int textResId;
    public int imageResId;
    public float tempo = 1f;
    public float pitch = 1f;
    public float speed = 1f;
    public boolean selected;
    @Override
    public String toString() {
        return "{" +
                "\"id\":" + id +
                ",\"text\":\"" + text + "\"" +
                ",\"textResId\":" + textResId +
                ",\"imageResId\":" + imageResId +
                ",\"tempo\":" + tempo +
                ",\"pitch\":" + pitch +
                ",\"speed\":" + speed +
                ",\"selected\":" + selected +
                "}";
    }
}
