/*
 * Exercises the online-minutes account against a local server started for each test, whose URL
 * reaches the app through the app.account.base system property. The tests sign in through
 * SignActivity with a faked Google result and buy minute packets through the billing listener or
 * the packet screen. They then check bills and balances on the server's account records, report
 * recognition time, and check that online recognition refuses to start with no network. setUp
 * stores the Play subscription under order "GPA.0001", the key the server files the account under.
 * Server-side effects arrive asynchronously, so they are polled with Wait.until rather than
 * asserted at once.
 */
package app.data.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AugmentedPurchase;
import app.billing.AugmentedSkuDetails;
import app.billing.ConsumeResultListener;
import app.billing.PurchaseListener;
import app.data.SpeechQuotaManager;
import app.media.wave.AppPrefs;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.activity.BillActivity;
import com.solvavan.superrecorder.activity.PacketActivity;
import com.solvavan.superrecorder.activity.SignActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AccountService;
import server.LocalServer;
import testutil.Recordings;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        // nothing an earlier test left in the app's dispatcher or singletons
        Recordings.reset();
        // The property has to be set before the app reads the account base URL; tearDown clears it
        // again so a later test does not reach this stopped server.
        server = new LocalServer();
        System.setProperty("app.account.base", server.url());
        // The pro subscription bought on Play, as the test's own call
        AppPrefs.getInstance().setSubscription("GPA.0001", "play-token");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("app.account.base");
    }

    /**
     * Signs in through the sign-in screen, the host handing back Google's answer with the code.
     */
    SignActivity signIn(Activity host, String code) throws Exception {
        // Under Robolectric the launch only records the intent, so the next started-for-result
        // intent is taken from the host and the activity is built from it by hand.
        SignActivity.start(host, 0);
        ShadowActivity.IntentForResult open = shadowOf(host).getNextStartedActivityForResult();
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, open.intent).setup().get();
        // The sign-in button is found by position, not by id: the second child of the last row
        // inside the content view's first child, so a change to that layout breaks this lookup.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) sign.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup row = (ViewGroup) buttons.getChildAt(buttons.getChildCount() - 1);
        row.getChildAt(1).performClick();
        ShadowActivity.IntentForResult google = shadowOf(sign).getNextStartedActivityForResult();
        // The account JSON carries the given code as serverAuthCode and an expirationTime one hour
        // (3600 s) past the current time in seconds, so the account is not already expired when
        // the screen reads it.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"1\",\"email\":\"me@mail.example\","
                + "\"serverAuthCode\":\"" + code + "\",\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}");
        // Hands the sign-in screen a RESULT_OK with the account and a success status in the
        // googleSignInAccount and googleSignInStatus extras, in place of the Google activity that
        // never runs here.
        shadowOf(sign).receiveResult(google.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        return sign;
    }

    @Test
    public void signInBuyMinutesAndSignInAgain() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SignActivity first = signIn(host, "code-1");
        // No minutes yet: the account is known but the balance dialog shows
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AccountService.Account account = server.account.accounts.get("GPA.0001");
        assertEquals(account.openId, OnlineSttAccount.getInstance().openId);

        // Play reports the 30-minute packet consumed; the app hands it to the account
        AugmentedPurchase packet = new AugmentedPurchase("GPA.0002", "packet_30m", "packet-token", false, false, "{}");
        // Response code 0 is the billing library's OK code; the empty listener array means no
        // other listener is told of the consume.
        new ConsumeResultListener(packet, new PurchaseListener[0]).onConsumeResponse(
                BillingResult.newBuilder().setResponseCode(0).build(), "packet-token");
        // 30 minutes is 1800 s on the server, and the client keeps the balance in milliseconds, so
        // it must reach 1800 * 1000.
        Wait.until(() -> account.balance == 1800);
        Wait.until(() -> OnlineSttAccount.getInstance().balanceMillis == 1800 * 1000L);
        assertTrue(packet.acknowledged);

        // With minutes on the account, the second sign-in finishes by itself with RESULT_OK
        // instead of showing the dialog.
        SignActivity second = signIn(host, "code-2");
        Wait.until(second::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        // The token parsed from the result the activity set must be the one the server holds for
        // the account, and the client then counts it as valid.
        OnlineSttAccount.AccessToken2 token = SignActivity.parseSignResult(768, Activity.RESULT_OK, shadowOf(second).getResultIntent());
        assertNotNull(token);
        assertEquals(account.token, token.token);
        assertTrue(OnlineSttAccount.getInstance().isAccessTokenValid());
    }

    @Test
    public void buyMinutesOnThePacketScreenAndReadTheBills() throws Exception {
        // Exchanging a code directly skips the sign-in screen; openId turning non-null marks the
        // exchange as done.
        OnlineSttAccount.getInstance().exchangeAuthCode("code-1", null);
        Wait.until(() -> OnlineSttAccount.getInstance().openId != null);
        PacketActivity screen = Robolectric.buildActivity(PacketActivity.class).setup().get();
        TextView surplus = screen.findViewById(R.id.tv_surplus);
        // A zero balance shows as "Remaining: 0 s"; after the purchase below the same view
        // switches to minutes.
        assertEquals("Remaining: 0 s", surplus.getText().toString());

        // Play lists the packets; the buy button needs Play, which is not on this device
        screen.onSkuDetails(new ArrayList<>(), new ArrayList<>(Arrays.asList(
                packet("packet_30m", 30, ""), packet("packet_150m", 150, "most_popular"))));
        ViewGroup products = screen.findViewById(R.id.ll_group);
        // Two packets give four children in ll_group; child 1 starts selected, and a click on
        // child 2 moves the selection there.
        assertEquals(4, products.getChildCount());
        assertTrue(products.getChildAt(1).isSelected());
        products.getChildAt(2).performClick();
        assertTrue(products.getChildAt(2).isSelected());
        // Submitting needs Play, which this device lacks, so nothing is bought and the server
        // balance stays at 0.
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(0, server.account.accounts.get("GPA.0001").balance);

        // Play reports the 30-minute packet bought
        screen.onPurchased(new AugmentedPurchase("GPA.0003", "packet_30m", "t3", true, false, "{}"));
        // The purchase passed to onPurchased is credited through the server, so the label changes
        // only once the server answers, hence the wait.
        Wait.until(() -> "Remaining: 30 min".equals(surplus.getText().toString()));

        shadowOf(screen).clickMenuItem(R.id.action_bill);
        BillActivity bills = Robolectric.buildActivity(BillActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView list = bills.findViewById(R.id.recyclerView);
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView binds no rows until it is measured and laid out, so it gets a 1080 x 1920
        // frame before child 0 is read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("+30min", ((TextView) list.getChildAt(0).findViewById(R.id.tv_value)).getText().toString());
    }

    @Test
    public void recognitionTimeIsReportedAndCounted() throws Exception {
        // The helper leaves the account signed in with 1800 s on it.
        OnlineSttAccount account = Recordings.signedInWithThirtyMinutes("GPA.0004", "t4");

        // Online: two 15 s packs of one recognition, then its end
        account.saveSpeechHistory("c1", "p1", 0, 1, 1, 1000, null);
        account.saveSpeechHistory("c1", "p2", 0, 2, 2, 16000, null);
        account.saveSpeechHistory("c1", "p3", 0, 3, 3, 1000, null);
        Wait.until(() -> server.account.accounts.get("GPA.0001").bills.size() == 2);
        assertEquals(1770, server.account.accounts.get("GPA.0001").balance);
        Wait.until(() -> account.balanceMillis == 1770 * 1000L);

        // Offline: the pro subscription's period, less what was recognized
        SpeechQuotaManager.instance = null;
        SpeechQuotaManager quota = SpeechQuotaManager.getInstance();
        Wait.until(() -> quota.getRemainingTime() == AccountService.PERIOD_TOTAL);
        // addHistory runs on the manager's own executor, and the 61000 ms it records show as 61 s
        // off the period.
        quota.executor.execute(() -> quota.addHistory(System.currentTimeMillis(), 61000));
        Wait.until(() -> quota.getRemainingTime() == AccountService.PERIOD_TOTAL - 61);
        // once the server has it, it counts it instead of the local record
        Wait.until(() -> quota.pendingMillis == 0 && quota.getRemainingTime() == AccountService.PERIOD_TOTAL - 61);
        assertEquals(61, server.account.accounts.get("GPA.0001").consumption);
    }

    @Test
    public void onlineRecognitionDoesNotStartWithoutNetwork() {
        RecognizerManager.getInstance().setRecognizerType(1);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device reads as offline, so start returns false and the
        // net_error toast shows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(RecognizerManager.getInstance().start());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }

    static AugmentedSkuDetails packet(String sku, int minutes, String mark) {
        // Price and amount scale with the minutes: for 30 the price is "$" + 30 / 10 = "$3" and
        // the amount 30 * 100000 = 3000000; for 150 they are "$15" and 15000000.
        AugmentedSkuDetails detail = new AugmentedSkuDetails(sku, "$" + minutes / 10, minutes * 100000L,
                "$" + minutes / 10, minutes * 100000L, "{}", false);
        detail.quantity = minutes;
        // The mark passed in is stored in currencyCode, where the 150-minute packet carries
        // "most_popular" and the 30-minute one an empty string.
        detail.currencyCode = mark;
        return detail;
    }
}
