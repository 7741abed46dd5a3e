package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.appcompat.app.AlertDialog;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.helper.MyDatabase;

import app.data.edit.RecordingItem;
import app.dialog.PasswordDialog;
import app.dialog.PasswordProtectionDialog;
import app.media.wave.AppPrefs;
import app.net.MessageDispatcher;
import app.util.AppUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The password that guards locked recordings, its protection question and answer, and the count
 * of wrong entries. The state is kept in the app's preferences; a recording's lock is its Audio
 * row's state (1 locked) in the recordings database.
 */
public class SpeechSession implements MessageDispatcher.Callback {
    /**
     * volatile lets the double-checked lock in getInstance see a fully built instance.
     */
    public static volatile SpeechSession instance;

    /**
     * Runs the action that waited for the password once it was entered right.
     */
    public RecordCallback recordCallback;
    public RefreshListener refreshListener;
    public StateListener listener;
    /**
     * The recording the password is asked for, or the one to lock once a first password is set.
     */
    public RecordingItem pendingItem;
    /**
     * Wrong entries in a row; from 6 on, PasswordDialog holds input off.
     */
    public int failedAttempts;
    /**
     * Time of the last wrong entry.
     */
    public long timestamp;
    /**
     * One code per digit 0..9, made when the first password is set.
     */
    public char[] keyChars;
    /**
     * The password, each digit stored as its code in keyChars; null when no password is set.
     */
    public char[] encodedPassword;
    /**
     * The protection question.
     */
    public String question;
    /**
     * SHA-256 of the protection answer.
     */
    public String signature;

    public interface RecordCallback {
        void onRecordReady(RecordingItem item);
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public SpeechSession() {
        SharedPreferences prefs = AppPrefs.getInstance().prefs;
        // The preference keys are the stored names; changing one loses that value for existing
        // installs. pwd_time_offset holds the wrong-entry count.
        keyChars = toChars(prefs.getString("pwd_key_chars", null));
        encodedPassword = toChars(prefs.getString("pwd_encoded_ids", null));
        question = prefs.getString("pwd_name", null);
        signature = prefs.getString("pwd_signature", null);
        failedAttempts = prefs.getInt("pwd_time_offset", 0);
        timestamp = prefs.getLong("pwd_timestamp", 0);
    }

    public static SpeechSession getInstance() {
        if (instance == null) {
            synchronized (SpeechSession.class) {
                if (instance == null) {
                    instance = new SpeechSession();
                }
            }
        }
        return instance;
    }

    /**
     * The stored password's digits, or null when none is set.
     */
    public int[] getPassword() {
        if (encodedPassword == null || keyChars == null) {
            return null;
        }
        int[] password = new int[encodedPassword.length];
        for (int i = 0; i < encodedPassword.length; i++) {
            // A code missing from keyChars gives -1 for that digit.
            password[i] = new String(keyChars).indexOf(encodedPassword[i]);
        }
        return password;
    }

    /**
     * Replaces the password (PasswordDialog's change mode).
     */
    public void changePassword(int[] password) {
        // encode needs keyChars, which setPassword makes.
        encodedPassword = encode(password);
        MessageDispatcher.postEmptyToWorker(this, 3);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public boolean verifySignature(String value) {
        // Without a stored signature no answer matches.
        return signature != null && signature.equals(sign(value));
    }

    /**
     * Sets the password with its protection question and answer, then locks the recording that
     * waited for a first password.
     */
    public void setPassword(int[] password, String key, String value) {
        // keyChars, once made, is kept, also across turnOff.
        if (keyChars == null) {
            keyChars = newKeyChars();
        }
        encodedPassword = encode(password);
        question = key;
        signature = sign(value);
        // The password state is queued for saving before the lock, so it is stored first.
        MessageDispatcher.postEmptyToWorker(this, 3);
        if (pendingItem != null) {
            // Cleared before posting, so a later dialog cannot lock the same item again.
            RecordingItem item = pendingItem;
            pendingItem = null;
            // arg1 1 is the locked state.
            MessageDispatcher.postToWorker(this, 4, 1, 0, item);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Asks for the password before the recording (null for a whole selection) is used.
     */
    public void askPassword(Activity activity, RecordingItem item) {
        // A null item means a whole selection waits for the password.
        pendingItem = item;
        new PasswordDialog(activity, 1).dialog.show();
    }

    /**
     * Sets a new protection question and answer for the current password.
     */
    public void showProtectionDialog(Activity activity) {
        new PasswordProtectionDialog(activity, getPassword(), 2).bottomSheet.show();
    }

    /**
     * Offers to change the password or to turn it off.
     */
    public void showPasswordOptions(Activity activity) {
        String[] items = {AppUtils.getStringRes(R.string.input_new_password), AppUtils.getStringRes(R.string.turn_off)};
        // which is the index into items: 0 changes the password, 1 turns it off.
        new AlertDialog.Builder(activity).setItems(items, (dialog, which) -> {
            if (which == 0) {
                new PasswordDialog(activity, 4).dialog.show();
            } else {
                turnOff();
            }
        }).show();
    }

    /**
     * Drops the password and its question; no recording stays locked behind it.
     */
    public void turnOff() {
        // keyChars stays, so a later password is encoded with the same codes.
        encodedPassword = null;
        question = null;
        signature = null;
        failedAttempts = 0;
        timestamp = 0;
        MessageDispatcher.postEmptyToWorker(this, 3);
        // 6 writes state 0 into every Audio row.
        MessageDispatcher.postToWorker(this, 6, 0, 0, null);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Locks the recording; a first password is set before.
     */
    public void lockRecording(Activity activity, RecordingItem item) {
        if (encodedPassword == null) {
            // PasswordDialog mode 2 sets a first password; setPassword then locks this item.
            pendingItem = item;
            new PasswordDialog(activity, 2).dialog.show();
            return;
        }
        MessageDispatcher.postToWorker(this, 4, 1, 0, item);
    }

    /**
     * Unlocks the recording.
     */
    public void unlockRecording(RecordingItem item) {
        MessageDispatcher.postToWorker(this, 4, 0, 0, item);
    }

    /**
     * 3 stores the password state, 4 a recording's lock state (arg1) and 6 unlocks every
     * recording, all on the worker thread; 5 then applies a stored lock state on the main thread.
     */
    @Override
    public void onMessage(int msgId, int arg1, int arg2, Object obj) {
        switch (msgId) {
            case 3:
                // commit writes synchronously, which is why it runs on the worker. A null value
                // removes its key.
                AppPrefs.getInstance().prefs.edit()
                        .putString("pwd_key_chars", keyChars == null ? null : new String(keyChars))
                        .putString("pwd_encoded_ids", encodedPassword == null ? null : new String(encodedPassword))
                        .putString("pwd_name", question)
                        .putString("pwd_signature", signature)
                        .putInt("pwd_time_offset", failedAttempts)
                        .putLong("pwd_timestamp", timestamp)
                        .commit();
                break;
            case 4:
                RecordingItem item = (RecordingItem) obj;
                boolean stored = writeState(item, arg1);
                // arg2 says whether a row was written; the item changes in memory only then.
                MessageDispatcher.postToMain(this, 5, arg1, stored ? 1 : 0, item);
                break;
            case 5:
                if (arg2 == 1) {
                    ((RecordingItem) obj).audio.setState(arg1);
                }
                if (listener != null) {
                    // The listener gets the new locked flag and whether it was stored.
                    listener.onLockChanged(arg1 == 1, arg2 == 1);
                }
                break;
            case 6:
                writeState(null, 0);
                break;
        }
    }

    /**
     * Writes the state into the recording's Audio row, or into every row for a null item.
     * Returns false when no row was written.
     */
    public boolean writeState(RecordingItem item, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        try {
            SupportSQLiteDatabase db = MyDatabase.getDatabase(App.instance).getOpenHelper().getWritableDatabase();
            if (item == null) {
                // A null where clause updates every row; an empty table gives false.
                return db.update("Audio", SQLiteDatabase.CONFLICT_NONE, values, null, null) > 0;
            }
            return db.update("Audio", SQLiteDatabase.CONFLICT_NONE, values, "id = ?",
                    new Object[]{item.audio.getId()}) > 0;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public char[] encode(int[] password) {
        char[] encoded = new char[password.length];
        for (int i = 0; i < password.length; i++) {
            // Every digit must be 0..9; any other value throws ArrayIndexOutOfBoundsException.
            encoded[i] = keyChars[password[i]];
        }
        return encoded;
    }

    /**
     * Ten different letters and digits in a random order.
     */
    public static char[] newKeyChars() {
        StringBuilder pool = new StringBuilder("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");
        SecureRandom random = new SecureRandom();
        char[] chars = new char[10];
        for (int i = 0; i < chars.length; i++) {
            int index = random.nextInt(pool.length());
            chars[i] = pool.charAt(index);
            // Each pick leaves the pool, so the ten codes differ and indexOf maps each back to one
            // digit.
            pool.deleteCharAt(index);
        }
        return chars;
    }

    public static String sign(String value) {
        try {
            // The answer is hashed exactly as typed, as UTF-8: case and spaces count.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte: 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must offer SHA-256, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    public static char[] toChars(String text) {
        // A missing preference stays null, which means no key or no password.
        return text == null ? null : text.toCharArray();
    }
}
