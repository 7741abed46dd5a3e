/*
 * Walks the password settings screen through its whole life: setting a number with a protection
 * question and answer, changing it after entering the old one, recovering it through the answer,
 * and turning it off. The PasswordInput helpers type, choose and answer drive the latest dialog,
 * and restart returns a SpeechSession that the asserts read the stored state from. Each step
 * relies on the password the previous step stored, so the steps must run in this order.
 */
package com.solvavan.superrecorder.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testutil.PasswordInput.answer;
import static testutil.PasswordInput.choose;
import static testutil.PasswordInput.restart;
import static testutil.PasswordInput.type;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import app.data.SpeechSession;
import app.dialog.PasswordDialog;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.view.PasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.Recordings;

@RunWith(RobolectricTestRunner.class)
public class PasswordManagerActivityTest {

    @Before
    public void setUp() {
        // nothing an earlier test left in the app's dispatcher or singletons
        Recordings.reset();
    }

    @Test
    public void setChangeRecoverAndTurnOffThePassword() {
        PasswordManagerActivity manager = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();

        // Set: the number twice, then the protection question and its answer (in the app the
        // first lock of a recording opens this sheet, see SpeechSessionTest)
        new PasswordDialog(manager, 2).dialog.show();
        // The first entry returns its dialog so the submit button can be pressed; entering the
        // same number again confirms it and opens the protection sheet.
        type("1234").findViewById(R.id.btn_submit).performClick();
        type("1234");
        Dialog protection = ShadowDialog.getLatestDialog();
        // The protection sheet opens with the first preset question already in its field.
        assertEquals(manager.getString(R.string.protection_key0),
                ((EditText) protection.findViewById(R.id.et_key)).getText().toString());
        answer("Dune");
        assertEquals(manager.getString(R.string.set_successfully), ShadowToast.getTextOfLatestToast());

        // Change: the old password opens the choice, then the new one twice
        manager.findViewById(R.id.tv_set_password).performClick();
        type("1234");
        // choose(0) picks changing the password; choose(1) is used later to turn it off.
        choose(0);
        type("5678").findViewById(R.id.btn_submit).performClick();
        type("5678");
        SpeechSession session = restart();
        assertArrayEquals(new int[]{5, 6, 7, 8}, session.getPassword());
        // The stored bytes are not the plain digits, so the password is kept encoded.
        assertNotEquals("5678", new String(session.encodedPassword));
        assertEquals(manager.getString(R.string.protection_key0), session.question);
        // A new screen is built after restart, so it shows the reloaded session.
        manager = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();

        // Recover: forgot, a wrong answer is refused, the right one shows the password
        manager.findViewById(R.id.tv_set_password).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_forgot).performClick();
        // Idling lets the dialog opened by the forgot link show before an answer is typed.
        shadowOf(Looper.getMainLooper()).idle();
        answer("Emma");
        // A wrong answer only shows a toast, so the right answer can be tried next in the same
        // sheet.
        assertEquals(manager.getString(R.string.protection_wrong), ShadowToast.getTextOfLatestToast());
        answer("Dune");
        PasswordView shown = ShadowDialog.getLatestDialog().findViewById(R.id.password_panel);
        assertArrayEquals(new int[]{5, 6, 7, 8}, shown.getPassword());
        ShadowDialog.getLatestDialog().dismiss();

        // Turn off
        manager.findViewById(R.id.tv_set_password).performClick();
        type("5678");
        choose(1);
        session = restart();
        assertNull(session.getPassword());
        // Once the password is off, the old answer no longer verifies, so the question and answer
        // are cleared along with it.
        assertFalse(session.verifySignature("Dune"));
    }
}
