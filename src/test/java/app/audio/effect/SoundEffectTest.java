package app.audio.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.media.wave.AppPrefs;

import com.smp.soundtouchandroid.SoundTouch;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Recordings;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectTest {

    @Before
    public void setUp() {
        // nothing an earlier test left in the app's dispatcher or singletons
        Recordings.reset();
        // Dropped so that this test does not see presets from an earlier test.
        EffectPresets.instance = null;
    }

    /** Sign changes between samples beyond +-2000, so that noise near silence does not count. */
    public static int zeroCrossings(short[] s) {
        // last keeps the sign of the last sample outside the band, so samples inside it are
        // skipped rather than resetting it. A sine of f Hz gives about 2f crossings a second, e.g.
        // 880 for 440 Hz over one second.
        int n = 0, last = 0;
        for (short v : s) {
            int sign = v > 2000 ? 1 : v < -2000 ? -1 : 0;
            if (sign != 0) {
                if (last != 0 && sign != last) n++;
                last = sign;
            }
        }
        return n;
    }

    @Test
    public void theChosenVoiceRaisesThePitchOfWhatIsRecordedForProUsersOnly() {
        // The voice is chosen before the subscription, so without pro the effect stays off.
        AppPrefs.getInstance().setSoundTouchIndex(3);
        assertFalse(new SoundEffect().active);

        AppPrefs.getInstance().setSubscription("order-1", "token-1");
        SoundEffect effect = new SoundEffect();
        assertTrue(effect.active);
        assertEquals(4f, effect.pitch, 0f);
        // As PcmRecorder.startCapture sets it up for a 16 kHz mono recording.
        effect.soundTouch = new SoundTouch(0, 1, 16000, 2, 1.0F, effect.pitch);

        // Two seconds of a 400 Hz tone in the capture loop's chunks of 1600 samples.
        ByteArrayOutputStream recorded = new ByteArrayOutputStream();
        short[] chunk = new short[1600];
        for (int n = 0; n < 20; n++) {
            for (int i = 0; i < chunk.length; i++) {
                // The phase uses the sample's index over the whole recording, so the chunks join
                // without a jump.
                chunk[i] = (short) (8000 * Math.sin(2 * Math.PI * 400 * (n * chunk.length + i) / 16000));
            }
            // Native order on both sides, matching how the samples are read back.
            ByteBuffer in = ByteBuffer.allocate(chunk.length * 2).order(ByteOrder.nativeOrder());
            in.asShortBuffer().put(chunk);
            ByteBuffer out = effect.process(in, in.remaining());
            recorded.write(out.array(), out.position(), out.remaining());
        }
        byte[] bytes = recorded.toByteArray();
        short[] samples = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asShortBuffer().get(samples);
        // The length stays (less what SoundTouch still holds), the tone is 4 semitones higher.
        assertEquals(32000, samples.length, 1600);
        // Crossings over 2 give cycles, divided by seconds. The expected tone is 400 × 2^(4/12) ≈
        // 504 Hz, within 15.
        double hz = zeroCrossings(samples) / 2.0 / (samples.length / 16000.0);
        assertEquals(400 * Math.pow(2, 4 / 12.0), hz, 15);
    }
}
